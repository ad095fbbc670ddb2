/*
 * Orders and transforms the four corners of a quadrilateral held as Android Points. orderCorners
 * puts them into a fixed order by trying every assignment of the four indices. divideCorners,
 * scaleCorners, shiftCorners and shiftBack each order the corners first and then change every
 * coordinate the same way. toCorners builds that list from OpenCV points. orderCorners rewrites
 * the caller's list in place and the transforms then change the points in it, so the input is
 * modified as well as returned.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.geometry;

import android.graphics.Point;

import java.util.ArrayList;
public class CornerUtils {

  /**
   * Created lazily by getInstance, without synchronization.
   */
  private static CornerUtils instance;

  private CornerUtils() {
  }

  /**
   * The int casts truncate toward zero, so (12.9, -3.7) becomes (12, -3).
   */
  private Point toPoint(final org.opencv.core.Point corner) {
    final Point point = new Point();
    point.set((int) corner.x, (int) corner.y);
    return point;
  }

  public static CornerUtils getInstance() {
    if (CornerUtils.instance == null) {
      CornerUtils.instance = new CornerUtils();
    }
    return CornerUtils.instance;
  }

  /**
   * All four chosen points are copied before any write, so a slot overwritten early can still
   * serve as a later source. Only indices 0 to 3 change, and the same list is returned.
   */
  private ArrayList<Point> reorder(ArrayList<Point> corners,
      final int first,
      final int second,
      final int third,
      final int fourth) {
    final Point firstCorner = new Point(corners.get(first).x, corners.get(first).y);
    final Point secondCorner = new Point(corners.get(second).x, corners.get(second).y);
    final Point thirdCorner = new Point(corners.get(third).x, corners.get(third).y);
    final Point fourthCorner = new Point(corners.get(fourth).x, corners.get(fourth).y);

    corners.set(0, firstCorner);
    corners.set(1, secondCorner);
    corners.set(2, thirdCorner);
    corners.set(3, fourthCorner);
    return corners;
  }

  private ArrayList<Point> fillList(final ArrayList<Point> corners,
      final Point firstCorner,
      final Point secondCorner,
      final Point thirdCorner,
      final Point fourthCorner) {
    corners.add(firstCorner);
    corners.add(secondCorner);
    corners.add(thirdCorner);
    corners.add(fourthCorner);
    return corners;
  }

  /**
   * Searches the 24 orderings for indices i, j, k, l with i above l, j above k, l left of k and i
   * left of j. With y growing downward, these are top-left, top-right, bottom-right and
   * bottom-left. It stops at the first match and returns the list unchanged if none exists.
   */
  public ArrayList<Point> orderCorners(ArrayList<Point> corners) {

    for (int i = 0; i < 4; ++i) {
      for (int j = 0; j < 4; ++j) {
        if (i == j) {
          continue;
        }
        for (int k = 0; k < 4; ++k) {
          if (k == i || k == j) {
            continue;
          }
          for (int l = 0; l < 4; ++l) {
            if (l == i || l == j || l == k) {
              continue;
            }

            if (corners.get(i).y < corners.get(l).y &&
                corners.get(j).y < corners.get(k).y &&
                corners.get(l).x < corners.get(k).x &&
                corners.get(i).x < corners.get(j).x) {

              // If i lies below k the order starts at j (j, k, l, i). If j lies below l it starts
              // at l (l, i, j, k). Each shifts the start by one position.
              if (corners.get(i).y > corners.get(k).y) {
                return this.reorder(corners, j, k, l, i);
              }
              if (corners.get(j).y > corners.get(l).y) {
                return this.reorder(corners, l, i, j, k);
              }
              return this.reorder(corners, i, j, k, l);
            }
          }
        }
      }
    }
    return corners;
  }

  /**
   * Divides each coordinate by ratio and truncates: ratio 0.5 turns (100, 201) into (200, 402),
   * and ratio 2 turns (101, 51) into (50, 25).
   */
  public ArrayList<Point> divideCorners(ArrayList<Point> corners, final float ratio) {

    corners = this.orderCorners(corners);

    final Point firstCorner = corners.get(0);
    final Point secondCorner = corners.get(1);
    final Point thirdCorner = corners.get(2);
    final Point fourthCorner = corners.get(3);

    firstCorner.set((int) (firstCorner.x / ratio), (int) (firstCorner.y / ratio));
    secondCorner.set((int) (secondCorner.x / ratio), (int) (secondCorner.y / ratio));
    thirdCorner.set((int) (thirdCorner.x / ratio), (int) (thirdCorner.y / ratio));
    fourthCorner.set((int) (fourthCorner.x / ratio), (int) (fourthCorner.y / ratio));

    return this.fillList(new ArrayList<Point>(), firstCorner, secondCorner, thirdCorner, fourthCorner);
  }

  /**
   * Multiplies each coordinate by ratio times mod and truncates, so ratio 0.25 with mod 4 leaves
   * the points as they are.
   */
  public ArrayList<Point> scaleCorners(ArrayList<Point> corners, final float ratio, final int mod) {

    corners = this.orderCorners(corners);

    final Point firstCorner = corners.get(0);
    final Point secondCorner = corners.get(1);
    final Point thirdCorner = corners.get(2);
    final Point fourthCorner = corners.get(3);

    final float mRatio = ratio * mod;

    firstCorner.set((int) (firstCorner.x * mRatio), (int) (firstCorner.y * mRatio));
    secondCorner.set((int) (secondCorner.x * mRatio), (int) (secondCorner.y * mRatio));
    thirdCorner.set((int) (thirdCorner.x * mRatio), (int) (thirdCorner.y * mRatio));
    fourthCorner.set((int) (fourthCorner.x * mRatio), (int) (fourthCorner.y * mRatio));

    return this.fillList(new ArrayList<Point>(), firstCorner, secondCorner, thirdCorner, fourthCorner);
  }

  /**
   * side 0 moves all four points along y by ratio; any other side moves them along x. shiftBack
   * subtracts the same amount, so calling both with equal arguments restores the coordinates,
   * apart from the reordering.
   */
  public ArrayList<Point> shiftCorners(final ArrayList<Point> corners, final int side, final int ratio) {

    final ArrayList<Point> pCornerList = this.orderCorners(corners);

    final Point firstCorner = pCornerList.get(0);
    final Point secondCorner = pCornerList.get(1);
    final Point thirdCorner = pCornerList.get(2);
    final Point fourthCorner = pCornerList.get(3);

    final ArrayList<Point> outCorners = new ArrayList<>();
    if (side == 0) {
      firstCorner.y += ratio;
      secondCorner.y += ratio;
      thirdCorner.y += ratio;
      fourthCorner.y += ratio;
      return this.fillList(outCorners, firstCorner, secondCorner, thirdCorner, fourthCorner);
    }
    firstCorner.x += ratio;
    secondCorner.x += ratio;
    thirdCorner.x += ratio;
    fourthCorner.x += ratio;
    return this.fillList(outCorners, firstCorner, secondCorner, thirdCorner, fourthCorner);
  }

  public ArrayList<Point> shiftBack(final ArrayList<Point> corners, final int side, final int ratio) {

    final ArrayList<Point> pCornerList = this.orderCorners(corners);

    final Point firstCorner = pCornerList.get(0);
    final Point secondCorner = pCornerList.get(1);
    final Point thirdCorner = pCornerList.get(2);
    final Point fourthCorner = pCornerList.get(3);

    final ArrayList<Point> outCorners = new ArrayList<>();
    if (side == 0) {
      firstCorner.y -= ratio;
      secondCorner.y -= ratio;
      thirdCorner.y -= ratio;
      fourthCorner.y -= ratio;
      return this.fillList(outCorners, firstCorner, secondCorner, thirdCorner, fourthCorner);
    }
    firstCorner.x -= ratio;
    secondCorner.x -= ratio;
    thirdCorner.x -= ratio;
    fourthCorner.x -= ratio;
    return this.fillList(outCorners, firstCorner, secondCorner, thirdCorner, fourthCorner);
  }

  /**
   * Converts at most the first four OpenCV points. With fewer, the list is shorter, and the other
   * methods, which read indices 0 to 3, throw IndexOutOfBoundsException.
   */
  public ArrayList<Point> toCorners(final org.opencv.core.Point[] corners) {
    int i = 0;
    final ArrayList<Point> out = new ArrayList<>();
    for (final org.opencv.core.Point corner : corners) {
      if (i < 4) {
        out.add(this.toPoint(corner));
        ++i;
      }
    }
    return out;
  }
}
