package pl.renrezo.graphs;

/**
 * One part of a PieGraph: its colour, its size relative to the other slices, and the label shown
 * when the graph has labels.
 */
public class PieSlice {

    private int color;
    private float value;
    private String title;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
