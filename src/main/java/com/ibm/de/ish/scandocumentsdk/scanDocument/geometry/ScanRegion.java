/*
 * Holds a position, a bounding Rect and an integer angle. The x and y accessors read and write the
 * Point given to the constructor, so changes are shared with any other holder of that Point.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.geometry;

import android.graphics.Point;
import android.graphics.Rect;

public class ScanRegion {

  Point point;
  Rect bounds;
  int angle;
  public ScanRegion(final Point point, final Rect bounds, final int angle) {

    this.bounds = new Rect();
    this.angle = angle;
    this.point = point;
    this.bounds = bounds;
  }

  public int getX() {
    return this.point.x;
  }

  public void setX(final int x) {
    this.point.x = x;
  }

  public void setBounds(final Rect bounds) {
    this.bounds = bounds;
  }

  public int getY() {
    return this.point.y;
  }

  public void setY(final int y) {
    this.point.y = y;
  }

  public int getAngle() {
    return this.angle;
  }

  public Rect getBounds() {
    return this.bounds;
  }

}
