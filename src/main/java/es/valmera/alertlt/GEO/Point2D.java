/*
 * A mutable 2-D point with public X and Y, giving polar angle, azimuth, exact equality and
 * Euclidean distance.
 */
package es.valmera.alertlt.GEO;

public class Point2D
{
    public double X;
    public double Y;

    public Point2D()
    {
        X = 0.0;
        Y = 0.0;
    }

    public Point2D(double x, double y)
    {
        X = x;
        Y = y;
    }

    /**
     * Returns radians in [0, 2π), counter-clockwise from +X; atan2's negative results are shifted
     * up by 2π.
     */
    public double Angle()
    {
        double pi2 = Math.PI * 2;

        double angle = Math.atan2(Y, X);

        return (angle >= 0) ? angle : angle + pi2;
    }

    /**
     * Returns degrees in [0, 360), clockwise from +Y: a point due east, at (1, 0) relative to this
     * one, gives atan2(1, 0) = 90°.
     */
    public double Azimuth(Point2D p2)
    {
        double angle = Math.atan2(p2.X - X, p2.Y - Y);
        angle = angle * 180 / Math.PI;

        return (angle >= 0) ? angle : angle + 360;
    }

    public boolean equal(Point2D p2)
    {
        // The comparison is exact, unlike the tolerance tests in Precision.
        return (p2.X == X && p2.Y == Y);
    }

    public double Distancia(Point2D b)
    {
        double DeltaX = b.X - X;
        double DeltaY = b.Y - Y;

        return Math.sqrt(DeltaX * DeltaX + DeltaY * DeltaY);
    }

    public static double DotProduct(Point2D v, Point2D w)
    {
        return (v.X * w.X + v.Y * w.Y);
    }
}
