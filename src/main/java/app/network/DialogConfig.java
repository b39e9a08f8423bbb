/*
 * Value object describing a dialog with a single positive button, whose positiveListener
 * ClickHandler kind 0 invokes. equals compares only the four stored fields, while hashCode and
 * toString also fold in fixed icon and background resources and a constant force flag.
 */
package app.network;

import app.compat.GameApkDownloader;

import com.jalvenix.k1_browser.R;

public final class DialogConfig {
    public final String message;
    public final String positiveText;
    public final GameApkDownloader positiveListener;
    public final String title;

    public DialogConfig(String title, String message, String positiveText, GameApkDownloader positiveListener) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
    }

    /**
     * All four fields must be non-null, or equals and hashCode throw NullPointerException.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DialogConfig) {
                DialogConfig dialogConfig = (DialogConfig) obj;
                if (this.title.equals(dialogConfig.title) && this.message.equals(dialogConfig.message)
                        && this.positiveText.equals(dialogConfig.positiveText)
                        && this.positiveListener.equals(dialogConfig.positiveListener)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The fixed resource IDs and the constant true are mixed in, so they never make two instances
     * hash differently. The 961 multipliers are 31 squared, one step where a zero term is skipped,
     * such as the absent negative text or background.
     */
    public final int hashCode() {
        int hash = this.title.hashCode() * 31;
        hash = (this.message.hashCode() + hash) * 31;
        hash = (Integer.hashCode(R.drawable.update_icon) + hash) * 31;
        hash = (this.positiveText.hashCode() + hash) * 961;
        hash = (Integer.hashCode(R.drawable.update_button) + hash) * 961;
        hash = (Boolean.hashCode(true) + hash) * 31;
        return (this.positiveListener.hashCode() + hash) * 31;
    }

    /**
     * Fixed fields are shown with their constant values, and the negative text, background and
     * action are printed as null even though none is stored.
     */
    public final String toString() {
        return "Config(title=" + this.title + ", message=" + this.message + ", iconRes=" + R.drawable.update_icon + ", positiveText=" + this.positiveText + ", negativeText=null, positiveBackground=" + R.drawable.update_button + ", negativeBackground=null, force=true, onPositive=" + this.positiveListener + ", onNegative=null)";
    }
}
