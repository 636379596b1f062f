/*
 * A custom View that draws freehand strokes, lines, circles, rectangles and stamped bitmaps onto
 * an off-screen bitmap, with undo and redo. onTouchEvent drives it: ACTION_DOWN snapshots the area
 * and records the start, ACTION_MOVE updates the end point and freehand path while onDraw paints a
 * live preview over the backing bitmap, and ACTION_UP commits the shape into mCanvas. centrar
 * snaps points to the centre and to earlier endpoints, and verticalHorizontal straightens lines.
 * The area is the view width wide and width*244/360 tall; onSizeChanged must run before drawing,
 * as it creates mCanvas and sets widht.
 */
package es.valmera.alertlt.RB_Digital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import es.valmera.alertlt.R;
import es.valmera.alertlt.Util;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View{

    /**
     * Ratio under which a line is straightened: a run below a tenth of the rise becomes exactly
     * vertical, and the reverse becomes horizontal.
     */
    private static final float VERTICAL_HORIZONTAL_TOLERANCE = .1f;

    /**
     * Movement in pixels, on either axis, needed before a freehand point is added; three times it
     * (60 px) is the reach for joining a new line to the previous end.
     */
    private static final float TOUCH_TOLERANCE = 20;

    /** Snapshots kept for undo: each one is a full copy of the drawing area. */
    private static final int MAX_DESHACER = 10;

    /**
     * Last point taken into the freehand path; the next quadTo uses it as its control point.
     */
    private float mX, mY;
    private Path mPath;
    private Paint mPaint;
    private Paint paintRelleno;
    /**
     * Points of the current freehand stroke, used to aim the arrow at its end; cleared on each
     * ACTION_DOWN.
     */
    private ArrayList<PointF> pathPoints=new ArrayList<>();

    /**
     * Colour the user chose, kept apart from mPaint so the eraser's white and the marker's
     * transparency can be undone from it.
     */
    private int paintColor = 0xFF000000;
    /**
     * mCanvas draws into mBitmap, which holds everything committed; onDraw copies mBitmap to the
     * screen first.
     */
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private Paint canvasPaint;
    private float brushSize, lastBrushSize;
    private boolean bPaintRelleno;
    private boolean bSnap=true;
    private boolean bTrazos=false;

    /**
     * Undo stack of area snapshots, newest last; undonebitmaps is the redo stack that undo fills.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> undonebitmaps = new ArrayList<Bitmap>();

    private Bitmap flechaBitmap;
    private boolean bFlecha=false;

    /**
     * Bitmap stamped by the STIKER tool and, while bBm is set, painted as background by
     * onSizeChanged.
     */
    private Bitmap bm;
    private boolean bBm=false;


    private int widht;

    /**
     * Mask that keeps a colour's RGB and caps alpha at 0xa0: 0xFF000000 & mask gives 0xA0000000, a
     * see-through black for the marker.
     */
    final int TRANPARENCIA = 0xa0ffffff;

    //Herramientas de dibujo

    final int GOMA=0;
    final int LAPIZ=1;
    final int LINEA=2;
    final int CIRCULO=4;
    final int RECT=5;
    final int STIKER=7;

    final int MARKER=12;
    private int herramientaDibujo=LINEA;

    /**
     * Endpoints already placed, which later points within tolCentro snap to; cleared on a size
     * change and by startNew().
     */
    private List<PointF> Snaps = new ArrayList<>();

    PointF centro= new PointF();
    /**
     * Half the side of each square snap zone, in pixels.
     */
    private int tolCentro = 50;

    private List<PointF> snaps= new ArrayList<>();

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw draws a preview only while it
     * is set.
     */
    private boolean isDrawing = false;
    /**
     * Start and end of the current gesture; fin keeps its value after ACTION_UP, so the next LINEA
     * can join to it.
     */
    private PointF ini =new PointF();
    private PointF fin =new PointF();

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDrawing();
    }

    private void setupDrawing(){
        // The resource value is used directly as pixels here; only setBrushSize converts from dp.
        brushSize = lastBrushSize = getResources().getInteger(R.integer.small_size);
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(paintColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(brushSize);
        paintRelleno = new Paint();
        paintRelleno.setColor(Color.WHITE);
        paintRelleno.setAntiAlias(true);
        paintRelleno.setStyle(Paint.Style.STROKE);
        // The fill paint draws a white line at 30% of the stroke width over the stroke.
        paintRelleno.setStrokeWidth(brushSize*0.3f);
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centro.x=w*.5f;
        // The centre is half the width across and half the area's height down: for w = 1080 it is
        // (540, 366).
        centro.y= centro.x*244/360;
        Snaps.clear();
        widht=w;
        // A fresh backing bitmap replaces the old one, so nothing drawn before a size change is
        // carried over.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if(bBm) {
            bm = Bitmap.createScaledBitmap(bm, widht, widht * 244 / 360, true);
            mCanvas.drawBitmap(bm, 0, 0, canvasPaint);
            bBm=false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, canvasPaint);
        if (!isDrawing) return;
        switch (herramientaDibujo) {
            case LAPIZ:
            case GOMA:
            case MARKER:
                if (bTrazos) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setPathEffect(new DashPathEffect(new float[]{50, 20}, 0));
                    canvas.drawPath(mPath, mPaint);
                    mPaint.setPathEffect(null);
                } else {
                    canvas.drawPath(mPath, mPaint);
                }
                break;
            case LINEA:
                // The line preview is drawn straight from ini to fin; mPath is cleared, as
                // ACTION_DOWN moved it to ini.
                mPath.reset();
                canvas.drawLine(ini.x, ini.y, fin.x, fin.y, mPaint);
                break;
            case CIRCULO:
                float dx = ini.x - fin.x;
                float dy = ini.y - fin.y;
                // ini is the centre and the drag length the radius: from (0,0) to (30,40) r is 50.
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                canvas.drawCircle(ini.x, ini.y, r, mPaint);
                break;
            case RECT:
                // Sorting the corners lets the rectangle be dragged in any direction.
                float left = Math.min(ini.x, fin.x);
                float right = Math.max(ini.x, fin.x);
                float top = Math.min(ini.y, fin.y);
                float bottom = Math.max(ini.y, fin.y);
                canvas.drawRect(left, top, right, bottom, mPaint);
                break;
            case STIKER:
                // The sticker is centred on the finger.
                canvas.drawBitmap(bm, fin.x - bm.getWidth() / 2, fin.y - bm.getHeight() / 2, mPaint);
                break;
        }
    }
    /**
     * Snaps to the centre when the point is within tolCentro (a 100 px square) of it. Otherwise,
     * with snap on, it snaps to an earlier stored point, or at least pulls x onto the centre
     * column. A copy of the point is stored, as callers pass the reused ini and fin fields.
     */
    private void centrar(PointF point) {
        //centro
        if (point.x < centro.x + tolCentro && point.x > centro.x - tolCentro && point.y < centro.y + tolCentro && point.y > centro.y - tolCentro) {
            point.x = centro.x;
            point.y = centro.y;
            return;
        }
        if(!bSnap) return;
        for (PointF intersection : Snaps) {
            if (point.x < intersection.x + tolCentro && point.x > intersection.x - tolCentro
                    && point.y < intersection.y + tolCentro && point.y > intersection.y - tolCentro) {

                point.x = intersection.x;
                point.y = intersection.y;
                return;
            }
        }
        if (point.x < centro.x + tolCentro && point.x > centro.x - tolCentro) {
            point.x = centro.x;
        }

        Snaps.add(new PointF(point.x, point.y));
    }

    /**
     * Every new action clears redo, so redo only replays undos made since the last change. Only
     * the last MAX_DESHACER snapshots are kept; the oldest is dropped.
     */
    private void guardarDibujo() {

        bitmaps.add(saveCanvas());
        // The eleventh snapshot pushes out the oldest, so at most ten undos are possible.
        if (bitmaps.size() > MAX_DESHACER)
            bitmaps.remove(0);

        undonebitmaps.clear();
    }

    //detect user touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken before anything is drawn, so undo returns to the state
                // before this gesture.
                guardarDibujo();
                isDrawing = true;

                ini.x = touchX;
                ini.y = touchY;

                centrar(ini);
                pathPoints.clear();

                // The cases fall through: LINEA may join the last end, then with LAPIZ and MARKER
                // adds ini to pathPoints, then with GOMA starts the path; other tools only keep
                // ini.
                switch (herramientaDibujo) {
                    case LINEA:
                        // enlaza con el final del trazo anterior si está cerca
                        if (Math.abs(ini.x - fin.x) < 3 * TOUCH_TOLERANCE && Math.abs(ini.y - fin.y) < 3 * TOUCH_TOLERANCE) {
                            // With 60 px on each axis, a start at (110, 150) after a line ending
                            // at (100, 100) becomes (100, 100).
                            ini.x = fin.x;
                            ini.y = fin.y;
                        }
                    case LAPIZ:
                    case MARKER:
                        // The ini field itself is stored, not a copy.
                        pathPoints.add(ini);
                    case GOMA:
                        mPath.moveTo(ini.x, ini.y);
                        mX = ini.x;
                        mY = ini.y;
                        break;
                    default:
                        break;
                }

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // fin follows every move, so the shape previews in onDraw track the finger.
                fin.x = touchX;
                fin.y = touchY;

                switch (herramientaDibujo) {
                    case LAPIZ:
                    case GOMA:
                    case MARKER:

                        float dX = Math.abs(touchX - mX);
                        float dY = Math.abs(touchY - mY);
                        if (dX >= TOUCH_TOLERANCE || dY >= TOUCH_TOLERANCE) {
                            // The previous point is the control and the midpoint the end, which
                            // smooths the stroke: from mX = 0 to a touch at 30 the segment ends at
                            // 15.
                            mPath.quadTo(mX, mY, (touchX + mX) / 2, (touchY + mY) / 2);
                            mX = touchX;
                            mY = touchY;
                            fin.x = touchX;
                            fin.y = touchY;
                            pathPoints.add(new PointF(touchX, touchY));
                        }
                        break;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // An ACTION_UP after a cancel, or with no ACTION_DOWN, draws nothing.
                if (!isDrawing) return true;
                fin.x = touchX;
                fin.y = touchY;

                centrar(fin);

                switch (herramientaDibujo) {
                    case LAPIZ:
                    case GOMA:
                    case MARKER:
                        // The path ends at the last accepted point, so moves shorter than
                        // TOUCH_TOLERANCE before the lift are not drawn.
                        mPath.lineTo(mX, mY);
                        if (bTrazos) {
                            mPaint.setStyle(Paint.Style.STROKE);
                            mPaint.setPathEffect(new DashPathEffect(new float[]{50, 20}, 0));
                            mCanvas.drawPath(mPath, mPaint);
                            mPaint.setPathEffect(null);
                        } else {
                            mCanvas.drawPath(mPath, mPaint);
                        }
                        // The fill is drawn over the stroke, leaving a thin white core.
                        if (bPaintRelleno)
                            mCanvas.drawPath(mPath, paintRelleno);
                        mPath.reset();
                        if (bFlecha) {
                            PointF p;
                            // The last stored point equals (mX, mY), so the one before it gives
                            // the stroke's final direction; with two points or fewer the arrow is
                            // aimed from ini.
                            if (pathPoints.size() > 2) {
                                p = pathPoints.get(pathPoints.size() - 2);
                            }
                            else {
                                p = new PointF(ini.x, ini.y);
                             }
                            Bitmap flecha = flecha(p.x, p.y, mX, mY);
                            // The arrow bitmap is centred on the stroke's end.
                            mCanvas.drawBitmap(flecha, mX - flecha.getWidth() / 2, mY - flecha.getHeight() / 2, mPaint);
                        }
                        break;
                    case LINEA:
                        // Straightening runs after centrar, so a snapped end can still be moved
                        // onto ini's column or row.
                        verticalHorizontal();
                        mPath.reset();
                        mPath.moveTo(ini.x, ini.y);
                        mPath.lineTo(fin.x, fin.y);
                        if (bTrazos) {
                            mPaint.setStyle(Paint.Style.STROKE);
                            mPaint.setPathEffect(new DashPathEffect(new float[]{50, 20}, 0));
                            mCanvas.drawPath(mPath, mPaint);
                            mPaint.setPathEffect(null);
                        } else {
                            mCanvas.drawPath(mPath, mPaint);
                        }
                        mPath.reset();
                        if (bPaintRelleno)
                            mCanvas.drawLine(ini.x, ini.y, fin.x, fin.y, paintRelleno);
                        if (bFlecha) {
                            // The arrow is aimed along the whole line, from ini to fin.
                            Bitmap flecha = flecha(ini.x, ini.y, fin.x, fin.y);
                            mCanvas.drawBitmap(flecha, fin.x - flecha.getWidth() / 2, fin.y - flecha.getHeight() / 2, mPaint);
                        }
                        break;
                    case CIRCULO:
                        float dx = ini.x - fin.x;
                        float dy = ini.y - fin.y;
                        float r = (float) Math.sqrt(dx * dx + dy * dy);
                        mCanvas.drawCircle(ini.x, ini.y, r, mPaint);
                        break;
                    case RECT:
                        float l = Math.min(ini.x, fin.x);
                        float r2 = Math.max(ini.x, fin.x);
                        float t = Math.min(ini.y, fin.y);
                        float b = Math.max(ini.y, fin.y);
                        mCanvas.drawRect(l, t, r2, b, mPaint);
                        break;
                    case STIKER:
                        mCanvas.drawBitmap(bm, fin.x - bm.getWidth() / 2, fin.y - bm.getHeight() / 2, mPaint);
                        break;
                }

                // Clearing the flag drops the preview; only the committed shape stays in mBitmap.
                isDrawing = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by a parent is dropped: no preview stays and its path is
                // not drawn with the next stroke.
                isDrawing = false;
                mPath.reset();
                invalidate();
                break;
            default:
                // Other actions are not consumed.
                return false;
        }

        return true;
    }
    /**
     * Without force, b is only kept as the sticker; with force, the next onSizeChanged scales it
     * to the area and paints it.
     */
    public void setBitmap(Bitmap b,boolean force) {
        bm = b;
        if(!force) return;
        bBm=true;
        invalidate();
    }

    protected Bitmap saveCanvas() {
        // get the Canvas to save as an image
        setDrawingCacheEnabled(true);    // Saves the current Canvas to a Bitmap
        Bitmap bm2 = getDrawingCache();
        // The copy is cropped from the top left to widht by widht*244/360, so the view must be at
        // least that tall or createBitmap throws.
        Bitmap bm1 = Bitmap.createBitmap(bm2, 0, 0, widht, widht * 244 / 360);
        setDrawingCacheEnabled(false);
        return bm1;
    }

    //método para pintar verticales y horizontales
    private void verticalHorizontal() {
        float h = Math.abs(ini.x - fin.x);
        float v = Math.abs(ini.y - fin.y);

        // From ini (100,100) to fin (105,200): h/v = 5/100 = 0.05 < 0.1, so fin.x becomes 100 and
        // the line is vertical.
        if (h / v < VERTICAL_HORIZONTAL_TOLERANCE)
            fin.x = ini.x;
        if (v / h < VERTICAL_HORIZONTAL_TOLERANCE)
            fin.y = ini.y;
    }

    public void setColor(String newColor) {
        invalidate();
        // parseColor throws IllegalArgumentException on a string it cannot read, after invalidate
        // has already run.
        paintColor = Color.parseColor(newColor);
        // While the marker is active the new colour keeps the marker's transparency.
        if (herramientaDibujo==MARKER) {
            mPaint.setColor(paintColor & TRANPARENCIA);
        } else
            mPaint.setColor(paintColor);
    }

    public void setColor(int newColor) {
        invalidate();
        paintColor = newColor;
        if (herramientaDibujo==MARKER) {

            mPaint.setColor(paintColor & TRANPARENCIA);
        } else
            mPaint.setColor(paintColor);
    }


    public void setTipoFlecha(int i) {
        switch (i) {
            case 1:
                // The blue variant is chosen only when paintColor equals Color.BLUE exactly, read
                // at this call, so a later setColor does not change the loaded arrow.
                if (paintColor != Color.BLUE)
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_small);
                else
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_small_azul);
                bFlecha = true;
                break;
            case 2:
                if (paintColor != Color.BLUE)
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_medium);
                else
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_medium_azul);
                bFlecha = true;
                break;
            case 3:
                if (paintColor != Color.BLUE)
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_large);
                else
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_large_azul);
                bFlecha = true;
                break;
            case 4:
                if (paintColor != Color.BLUE)
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_xlarge);
                else
                    flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha_xlarge_azul);
                bFlecha = true;
                break;
            case 5:
                flechaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tapa);

                bFlecha = true;
                break;
            case 0:
                bFlecha = false;
                break;
            // Any other value turns arrows on and keeps the bitmap loaded before.
            default:
                bFlecha = true;
                break;
        }
    }

    public void setBrushSize(float newSize) {
        // Converts dp to pixels: with a display density of 3, 10 dp gives 30 px, and the fill line
        // gets 9 px.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize,getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(brushSize);
        paintRelleno.setStrokeWidth(brushSize*0.3f);
    }

    public void setErase(boolean isErase) {
        // paintColor is left as it is, so setErase(false) brings back the chosen colour.
        if (isErase == true)
        {
            mPaint.setColor(Color.WHITE);

        }
        else
        {
            mPaint.setColor(paintColor);
        }
    }

    public void setHerramientaDibujo(int tipo) {
        herramientaDibujo = tipo;
        if (tipo == MARKER) {
            // The marker draws at three times the brush width with the masked colour; any other
            // tool gets back the plain width and colour, which also ends erase mode.
            mPaint.setStrokeWidth(brushSize * 3);
            mPaint.setColor(paintColor & TRANPARENCIA);
        } else {
            mPaint.setStrokeWidth(brushSize);
            mPaint.setColor(paintColor);
        }
    }


    public void startNew() {
        guardarDibujo();
        bBm = false;
        Snaps.clear();
        // A white bitmap scaled to the area is drawn over it, after a snapshot, so startNew() can
        // be undone.
        Bitmap b = Bitmap.createBitmap(360, 244, Bitmap.Config.ARGB_8888);
        b = Bitmap.createScaledBitmap(b, widht, widht * 244 / 360, true);
        b.eraseColor(Color.WHITE);
        mCanvas.drawBitmap(b, 0, 0, null);
        invalidate();

    }

    public void startNew(Bitmap b) {
        //borrar los bitmaps redo
        undonebitmaps.clear();

        //dentro de este metodo podemos cargar un mapa de bits mediante el parámetro de entrada (b)
        b = Bitmap.createScaledBitmap(b, widht, widht * 244 / 360, true);
        mCanvas.drawBitmap(b, 0, 0, canvasPaint);
        invalidate();
    }


    public void AclararBitmap() {
        // The snapshot taken first lets undo return to the state before the bitmap is redrawn from
        // the copy passed to Util.AclaraBitmap.
        guardarDibujo();
        Bitmap b = saveCanvas();
        Util.AclaraBitmap(b);
        mCanvas.drawBitmap(b, 0, 0, null);
        invalidate();
    }

    public int bitmapsSize() {
        return bitmaps.size();
    }

    public void undo() {

        if (bitmaps.size() > 0) {
            Bitmap bitmap = bitmaps.get(bitmaps.size() - 1);
            bitmaps.remove(bitmaps.size() - 1);
            // The current area goes onto the redo stack before the snapshot is drawn back, so redo
            // can restore it.
            undonebitmaps.add(saveCanvas());
            mCanvas.drawBitmap(bitmap, 0, 0, null);
            invalidate();
        }
    }

    public void redo() {
        if (undonebitmaps.size() > 0) {
            Bitmap bitmap = undonebitmaps.get(undonebitmaps.size() - 1);
            undonebitmaps.remove(undonebitmaps.size() - 1);
            // The mirror of undo: the current area is pushed for undo before the redone image is
            // drawn.
            bitmaps.add(saveCanvas());
            mCanvas.drawBitmap(bitmap, 0, 0, null);
            invalidate();
        }

    }

    private Bitmap flecha(float startX, float startY, float stopX, float stopY) {

        // The angle is in degrees from the positive x axis: a segment to the right gives 0 and the
        // arrow turns 90; one straight down the screen gives 90 and it turns 180.
        double angle = Math.atan2((stopY - startY), (stopX - startX)) * 180 / Math.PI;
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle + 90);
        return Bitmap.createBitmap(flechaBitmap, 0, 0, flechaBitmap.getWidth(), flechaBitmap.getHeight(), matrix, true);
    }

    public float getBrushSize() {
        return brushSize;
    }

    public float getLastBrushSize() {
        return  lastBrushSize;
    }

    public int getPaintColor() {return paintColor;}

    public void setFill(boolean isTouched) {
        bPaintRelleno = isTouched;
    }

    public void setLastBrushSize(float lastSize){
        lastBrushSize=lastSize;
    }

    /**
     * With snap off, centrar still snaps to the centre zone but stores no endpoints.
     */
    public void setSnap(boolean isChecked) {
        bSnap=isChecked;
    }
    public void setbTrazos(boolean isChecked) {
        bTrazos=isChecked;
    }

}
