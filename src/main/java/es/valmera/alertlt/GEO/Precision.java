/*
 * Compares doubles with a fixed absolute tolerance, Epsilon, for the GEO classes; each ordered
 * test first treats values within the tolerance as equal.
 */
package es.valmera.alertlt.GEO;

public class Precision
{

    /**
     * Public, static and mutable, so any change applies to every caller, including the slope
     * checks in Vector2D.
     */
    public static double Epsilon = 0.01;


    public static boolean IsEqual(double a, double b)
    {
        return (Math.abs(a - b) < Epsilon);
    }


    /**
     * A difference of exactly Epsilon is neither equal nor distinct, because both tests are
     * strict.
     */
    public static boolean IsDistinct(double a, double b)
    {
        return (Math.abs(a - b) > Epsilon);
    }


    public static boolean IsGreater(double a, double b)
    {
        if (IsEqual(a, b)) return false;

        return a > b;
    }


    public static boolean IsGreaterOrEqual(double a, double b)
    {
        if (IsEqual(a, b)) return true;

        return a > b;
    }


    public static boolean IsLowerOrEqual(double a, double b)
    {
        if (IsEqual(a, b)) return true;

        return a < b;
    }


    public static boolean IsLower(double a, double b)
    {
        if (IsEqual(a, b)) return false;

        return a < b;
    }

}
