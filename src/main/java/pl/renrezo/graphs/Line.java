package pl.renrezo.graphs;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one LineGraph line, joined in the order they were added.
 */
public class Line {

    private List<LinePoint> points = new ArrayList<>();
    private int color = 0xFF000000;
    /**
     * In pixels.
     */
    private int strokeWidth = 2;
    private boolean showingPoints = true;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public List<LinePoint> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isShowingPoints() {
        return showingPoints;
    }

    public void setShowingPoints(boolean showingPoints) {
        this.showingPoints = showingPoints;
    }
}
