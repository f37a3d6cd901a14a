/*
 * Holds one saved place: whether it is the chosen destination, whether it is displayed, its name,
 * its coordinate text and its icon. It also holds the angle, distance and previous angle worked
 * out from the current position. DestinationAdapter edits clones of these objects rather than the
 * originals. equals compares only the five user-set fields, so two places whose computed angle or
 * distance differ still count as equal.
 */
package quasavo.com.recklessnavigation.settings.adapter;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Locale;

public class Destination implements Serializable, Cloneable {
    private boolean isDestination;
    private boolean isDisplay;
    private String name;
    private String coordinate;
    private IconType icon;
    // 現在地から目的地までの角度。
    private int angle;
    // 現在地から目的地までの距離。
    private int distance;
    // 現在地からみた目的地の方角の前回値。
    private int preAngle;

    /**
     * The no-argument form sets only the icon; name and coordinate stay null until they are set.
     */
    public Destination() {
        this.icon = IconType.eGeneral;  // デフォルトの場合。
    }

    public Destination(boolean isDestination, boolean isDisplay, @Nullable String name, @Nullable IconType icon, @Nullable String coordinate) {
        this.isDestination = isDestination;
        this.isDisplay = isDisplay;
        // Null arguments fall back to placeholders, so objects built here never start with a null
        // name, coordinate or icon.
        this.name = (name == null) ? "---" : name;
        this.coordinate = (coordinate == null) ? "0.0,0.0" : coordinate;
        this.icon = (icon == null) ? IconType.eGeneral : icon;
        this.angle = 0;
    }

    public boolean isDestination() {
        return isDestination;
    }

    public void setDestination(boolean destination) {
        isDestination = destination;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean display) {
        isDisplay = display;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IconType getIcon() {
        return icon;
    }

    public void setIcon(IconType icon) {
        this.icon = icon;
    }

    /**
     * Matches strIcon against each constant's name, because enum toString returns the name here:
     * "eHotel" selects eHotel, while an unknown or null string leaves the current icon unchanged.
     */
    public void setIcon(String strIcon) {
        IconType[] iconTypes = IconType.values();
        for (IconType iconType : iconTypes) {
            if (iconType.toString().equals(strIcon)) {
                this.icon = iconType;
                break;
            }
        }
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getPreAngle() {
        return preAngle;
    }

    public void setPreAngle(int preAngle) {
        this.preAngle = preAngle;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "Destination %b, Display %b, name: %s, coordinate: %s, icon: %s, angle: %d, distance: %d",
                this.isDestination, this.isDisplay, this.name, this.coordinate, this.icon, this.angle, this.distance);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof Destination) {
            Destination destination = (Destination) obj;
            isEquals = this.isDestination == destination.isDestination();
            isEquals = isEquals && (this.isDisplay == destination.isDisplay());
            isEquals = isEquals && this.name.equals(destination.getName());
            isEquals = isEquals && this.coordinate.equals(destination.getCoordinate());
            isEquals = isEquals && (this.icon == destination.getIcon());
        }
        else {
            // For an argument that is not a Destination, Object.equals is true only for the same
            // reference, so the result is false.
            isEquals = super.equals(obj);
        }

        return isEquals;
    }

    @Override
    public Destination clone() {
        Destination clone = null;
        try {
            // super.clone copies every field, and each one is a primitive, a String or an enum
            // constant, so the copy can be changed through its setters without touching the
            // source. Because the class is Cloneable, the catch is not reached and null is not
            // returned.
            clone = (Destination)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // 処理なし。
        }
        return clone;
    }
}
