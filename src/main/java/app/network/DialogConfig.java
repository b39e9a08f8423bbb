package app.network;

import app.compat.GameApkDownloader;

/**
 * Value holder whose icon, backgrounds and force flag are fixed. Equality and hashing therefore
 * depend only on title, message, positiveText and positiveListener.
 */
public final class DialogConfig {
    public final String message;
    public final String positiveText;
    public final GameApkDownloader positiveListener;
    public final String title;

    public DialogConfig(String str, String str2, String str3, GameApkDownloader gameApkDownloader) {
        this.title = str;
        this.message = str2;
        this.positiveText = str3;
        this.positiveListener = gameApkDownloader;
    }

    /**
     * All four fields must be non-null, or equals and hashCode throw NullPointerException. The
     * Integer comparisons compare a constant with itself and are always true.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DialogConfig) {
                DialogConfig dialogConfig = (DialogConfig) obj;
                if (this.title.equals(dialogConfig.title) && this.message.equals(dialogConfig.message)
                        && Integer.valueOf(2130968611).equals(2130968611)
                        && this.positiveText.equals(dialogConfig.positiveText)
                        && Integer.valueOf(2130968576).equals(2130968576)
                        && this.positiveListener.equals(dialogConfig.positiveListener)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hash = this.title.hashCode() * 31;
        hash = (this.message.hashCode() + hash) * 31;
        hash = (Integer.valueOf(2130968611).hashCode() + hash) * 31;
        // Multiplying by 961 (31 × 31) leaves room for a field that is always null and adds 0,
        // here negativeText. The same holds for negativeBackground below.
        hash = (this.positiveText.hashCode() + hash) * 961;
        hash = (Integer.valueOf(2130968576).hashCode() + hash) * 961;
        // force is always true, so this term is the same for every instance.
        hash = (Boolean.hashCode(true) + hash) * 31;
        return (this.positiveListener.hashCode() + hash) * 31;
    }

    public final String toString() {
        return "Config(title=" + this.title + ", message=" + this.message + ", iconRes=2130968611, positiveText=" + this.positiveText + ", negativeText=null, positiveBackground=2130968576, negativeBackground=null, force=true, onPositive=" + this.positiveListener + ", onNegative=null)";
    }
}
