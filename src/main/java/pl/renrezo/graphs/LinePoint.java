package pl.renrezo.graphs;

/**
 * One point of a Line; the date, when set, is written under the point on the x axis.
 */
public class LinePoint {

    private float x;
    private float y;
    private String date;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
