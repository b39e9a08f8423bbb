// Stand-in for the crash-reporting SDK's screenshot recorder config (io.sentry): a width, b height,
// c/d scale, e frame rate, f bit rate.
package io.sentry.android.replay;

public class w {
    public final int a;
    public final int b;
    public final float c;
    public final float d;
    public final int e;
    public final int f;

    public w(int width, int height, float scaleX, float scaleY, int frameRate, int bitRate) {
        this.a = width;
        this.b = height;
        this.c = scaleX;
        this.d = scaleY;
        this.e = frameRate;
        this.f = bitRate;
    }
}
