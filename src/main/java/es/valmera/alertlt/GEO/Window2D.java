/*
 * An axis-aligned rectangle with inclusive bounds that grows by union and tests whether points or
 * rectangles lie inside it.
 */
package es.valmera.alertlt.GEO;

public class Window2D 
{
	public double Xmin, Ymin, Xmax, Ymax;

	public Window2D(Point2D p) 
	{
		this.Xmin = p.X;
		this.Ymin = p.Y;
		this.Xmax = p.X;
		this.Ymax = p.Y;
	}
	
	public Window2D(double xmin, double ymin, double xmax, double ymax) 
	{
		this.Xmin = xmin;
		this.Ymin = ymin;
		this.Xmax = xmax;
		this.Ymax = ymax;
	}

    /**
     * The first pair is compared only against the minimums and the second only against the
     * maximums, so callers must pass the lower corner first.
     */
    public void Union(double CoordX1,double CoordY1, double CoordX2,double CoordY2)
    {
        Xmin = Math.min(Xmin, CoordX1);
        Xmax = Math.max(Xmax, CoordX2);
        
        Ymin = Math.min(Ymin, CoordY1);
        Ymax = Math.max(Ymax, CoordY2);
    }
	
    public void Union(Point2D p)
    {
        Union(p.X,p.Y,p.X,p.Y);
    }
    
    
    public boolean Contains (Point2D p)
    {
        return  p.X >= Xmin && p.X <= Xmax && p.Y >= Ymin && p.Y <= Ymax;
    }
    

    /**
     * True only when the whole rectangle from (X1,Y1) to (X2,Y2) lies inside, with the edges
     * included.
     */
    public boolean Contains(double CoordX1,double CoordY1, double CoordX2,double CoordY2)
    {
    	return CoordX1 >=Xmin && CoordX2 <=Xmax && CoordY1 >= Ymin && CoordY2 <=Ymax;
    }
  
}
