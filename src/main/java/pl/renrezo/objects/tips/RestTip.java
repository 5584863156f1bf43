/*
 * Wrapper holding a single Tip, read and replaced through its getter and setter.
 */
package pl.renrezo.objects.tips;

public class RestTip {
    private Tip Tip;

    public pl.renrezo.objects.tips.Tip getTip() {
        return Tip;
    }

    public void setTip(pl.renrezo.objects.tips.Tip tip) {
        Tip = tip;
    }
}
