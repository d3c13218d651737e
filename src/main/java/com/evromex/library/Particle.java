/*
 * Animates translucent circles that fly outward from the centre of a SurfaceView, on a thread of
 * their own. setSurfaceView must be called before start, because run reads the view's size and
 * holder. run creates totalParticle sprites, each given a random direction and duration by
 * generate, then loops. On each pass, update moves every sprite by elapsed time and restarts any
 * that left the view, and draw paints the background and all sprites. plotPath is a separate
 * static helper that lists the integer points of a line.
 */
package com.evromex.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Particle extends Thread implements Runnable{
    final String TAG = "Particle";
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    public Bitmap background;
    private int width, height;
    private Paint paint;
    private int totalParticle;

    private volatile boolean isRunning;   //  признак выполнения потока
    private double distance; //  distance
    private int centerX, centerY;    //  posisi titik pusat
    private Random rnd;
    private List<Sprite> arSprites;


    private float fps;

    public static class Position {
        public float x, y;
    }

    class Sprite {
        final String TAG = "Sprite";

        Position fromPos;   // posisi awal
        Position finalPos; // posisi akhir
        Position curPos;    // posisi saat ini
        double speedX;      //  speed X menuju posisi akhir
        double speedY;      //  speed Y menuju posisi akhir
        int size;           //  ukuran sprite
        public long	tmStart;	//  waktu start

        public Sprite() {
            tmStart = new Date().getTime();
            curPos = new Position();
        }

        /**
         * Speeds are in pixels per second, because setCurPosByTime multiplies them by elapsed
         * seconds, so duration is in seconds. A path of 1500 pixels over 100 seconds gives 15
         * pixels per second.
         */
        public void prepare( float fromX, float fromY, float toX, float toY, float duration ){
            if( fromPos == null )
                fromPos = new Position();

            if( finalPos == null )
                finalPos = new Position();

            fromPos.x = fromX;
            fromPos.y = fromY;

            finalPos.x = toX;
            finalPos.y = toY;


            speedX = (finalPos.x - fromPos.x) / duration;
            speedY = (finalPos.y - fromPos.y) / duration;
        }

        /**
         * The position is extrapolated linearly from fromPos and is never clamped at finalPos, so
         * the sprite keeps moving past its target. Returns false once x leaves 0 to width or y
         * leaves 0 to height.
         */
        public boolean	setCurPosByTime( long tmCur ) {
            Position s = curPos;
            double dt = ( tmCur - tmStart ) / 1000.0;

            s.x = fromPos.x + (float)(speedX * dt);
            s.y = fromPos.y + (float)(speedY * dt);

            // проверка выхода за границы
            if( s.x < 0 || s.y < 0 || s.x > width || s.y > height )
                return false;

            return true;
        }

    }

    /**
     * Steps from (x0,y0) to (x1,y1) one point at a time along the longer axis, including both
     * ends, so the list holds max(|dx|,|dy|)+1 points. For (0,0) to (4,2) the points are
     * (0,0),(1,1),(2,1),(3,2),(4,2). Equal ends give a single point.
     */
    public static List<Position>	plotPath(int x0, int y0, int x1, int y1) {
        List<Position> path = new ArrayList<>();

        int dx = x1 - x0;
        int dy = y1 - y0;
        int dxsgn = dx < 0 ? -1 : (dx > 0 ? 1 : 0);
        int dysgn = dy < 0 ? -1 : (dy > 0 ? 1 : 0);
        int adxsgn = dx < 0 ? -1 : (dx > 0 ? 1 : 0);
        int dx0, dy0;
        int fastaddx, fastaddy, slowaddx, slowaddy;

        dx0 = Math.abs(dx);
        dy0 = Math.abs(dy);

        // step along the longer axis, the shorter one follows diagonally
        if (dx0 <= dy0) {
            // When the vertical span is at least the horizontal one, the roles swap. dx0 becomes
            // the step count along y, dy0 the error increment, and straight steps move only in y.
            dx0 = Math.abs(dy);
            dy0 = Math.abs(dx);
            fastaddx = 0;
            fastaddy = dysgn;
        } else {
            fastaddx = adxsgn;
            fastaddy = 0;
        }

        slowaddx = dxsgn;
        slowaddy = dysgn;

        // d is the error term, and starting at half the step count centres the diagonal steps.
        // Each point adds dy0; once d reaches dx0, a diagonal step is taken and dx0 is subtracted.
        int d = dx0 >> 1;

        for (int i = 0; i <= dx0; i++) {
            Position position = new Position();
            position.x = x0;
            position.y = y0;
            path.add(position);

            d += dy0;
            if (d < dx0) {
                x0 += fastaddx;
                y0 += fastaddy;
            } else {
                d -= dx0;
                x0 += slowaddx;
                y0 += slowaddy;
            }
        }
        return path;
    }

    /**
     * When imAbove is false, the surface is placed above the window, and the transparent format
     * lets what lies beneath show through. The paint is white at alpha 100 of 255.
     */
    public void	setSurfaceView( SurfaceView sufaceView, int totalParticle, boolean imAbove ){
        if(!imAbove) {
            sufaceView.setZOrderOnTop(true);
        }
        this.totalParticle = totalParticle;
        this.surfaceView = sufaceView;
        this.surfaceHolder = sufaceView.getHolder();
        this.surfaceHolder.setFormat( PixelFormat.TRANSPARENT );
        this.paint = new Paint();
        this.paint.setColor( Color.argb(100,255,255,255) );
        this.paint.setAntiAlias(true);
    }

    @Override
    public void run(){
        // Size is read when the thread starts, so the view must already be laid out by then.
        width = this.surfaceView.getWidth();
        height = this.surfaceView.getHeight();
        isRunning = true;
        centerX = width / 2;
        centerY = height / 2;
        arSprites = new ArrayList<>();
        // Sprite targets lie 1.5 view heights from the centre.
        distance = (int)(1.5 * height );
        rnd = new Random(new Date().getTime());
        if(background != null){
            // Scaled once to the view size; the result replaces the original reference.
            background = Bitmap.createScaledBitmap(background, width, height, true);
        }
        for( int i=0; i < totalParticle; i++ ){
            Sprite s = new Sprite();
            generate(s);
            arSprites.add(s);
        }

        Canvas canvas = null;
        try {
            while (isRunning) {
                update();

                canvas = this.surfaceHolder.lockCanvas();
                synchronized (this.surfaceHolder) {
                    draw(canvas);
                    this.surfaceHolder.unlockCanvasAndPost(canvas);
                    // Cleared after posting, so the finally block does not post the same canvas a
                    // second time.
                    canvas = null;
                }
            }
        } catch (Exception ex) {
            // stop drawing on any error
        } finally {
            // Any exception ends the loop. A canvas that is still locked is posted here so the
            // surface is released.
            if(canvas != null){
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void generate(Sprite sprite) {
        double alpha = rnd.nextDouble() * 2 * Math.PI;

        double dx = centerX + distance * Math.cos(alpha);
        double dy = centerY + distance * Math.sin(alpha);

        // скорость
        int duration = 100 + rnd.nextInt(300);

        // Every sprite starts at the centre. duration is 100 to 399 seconds, and size, used as the
        // radius, is 15 to 39 pixels.
        sprite.prepare( centerX, centerY, (float)dx, (float)dy, duration );
        sprite.size = 15 + rnd.nextInt( 25 );
    }

    private void update(){
        long tmCur = new Date().getTime();
        // обновление координат
        for( int i = 0; i < arSprites.size(); i++ ) {
            Sprite sprite = arSprites.get(i);

            if( ! sprite.setCurPosByTime( tmCur ) ) {
                // A sprite that left the view gets a new direction and its clock reset to now, so
                // the call below places it back at the centre.
                generate( sprite );
                sprite.tmStart = tmCur;
                sprite.setCurPosByTime( tmCur );
            }
        }
    }

    private void draw(Canvas canvas){
        if(background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }else {
            // SRC replaces each pixel with this mostly transparent tint rather than blending,
            // which wipes the previous frame's circles.
            canvas.drawColor(Color.argb(10, 26, 128, 182), PorterDuff.Mode.SRC);
        }

        // рисуем спрайты
        for ( int i = 0; i < arSprites.size(); i++ )
        {
            Position p = arSprites.get(i).curPos;
            int size = arSprites.get(i).size;

            // size is a radius, so each circle is 2*size pixels across.
            canvas.drawOval( new RectF( p.x - size, p.y - size,
                            p.x + size, p.y + size ),
                    this.paint );
        }
    }

}
