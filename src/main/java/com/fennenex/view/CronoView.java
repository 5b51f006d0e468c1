/*
 * Draws a circular match clock: a background bitmap, then a wedge starting at twelve o'clock that
 * reveals a second bitmap, then the current minute as centred text. Each onDraw advances the clock
 * through updatePhysics and calls invalidate, so the view redraws continuously, but progress only
 * moves while run is true (resume sets it, pause clears it). Callbacks registered per minute pause
 * the clock when that minute is reached and are then discarded. The end callback runs once
 * progress reaches 100 percent.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.core.R;
import com.fennenex.data.Config;

import java.util.HashMap;
import java.util.Map;

public class CronoView extends View{
	private static final int UPDATE_TIME = 60;
	/**
	 * Total time in milliseconds for progress to go from 0 to 100 percent; UPDATE_TIME is the
	 * minimum gap in milliseconds between two steps.
	 */
	private static final int TIEMPO_EN_COMPLETAR = 6000;
	
	private long lastUpdatePhysics = 0;
	private float completado = 0;
	private float intervalo = 0;
	private Bitmap fondo;
	private Bitmap progreso;
	private int w, h;
	private int minutos_totales = 90;
	private boolean run = false;
	private int minutos = 0;
	private Map<Integer, Runnable> hGoles;
	private Paint pTexto;
	private Rect boundsTexto;
	private Runnable rEnd = null;
	
	
	public CronoView(Context context, AttributeSet attrs){
		super(context, attrs);

		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inDither = true;
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		fondo = BitmapFactory.decodeResource(getResources(), R.drawable.scoreboard01, mOptions);
		progreso = BitmapFactory.decodeResource(getResources(), R.drawable.scoreboard02, mOptions);
		
		// Percent added per step: 100/6000*60 = 1.0, so a full match takes 100 steps and at least
		// six seconds.
		intervalo = (100.0f/TIEMPO_EN_COMPLETAR)*(UPDATE_TIME);
		run = false;
		hGoles = new HashMap<Integer, Runnable>();
		
		pTexto = getPincelTexto();
	}

	@Override
    public void onDraw (Canvas c){
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		c.drawBitmap(fondo, 0, 0, p);
		drawArc(c);
		
		updatePhysics();
		drawMin(c);
		
		invalidate();
	}
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
    	this.w = w;
    	this.h = h;
    }
    
    public void resetCrono(){
    	completado = 0;
    	minutos = 0;
    	minutos_totales = 90;
    	hGoles.clear();
    	invalidate();
    }
    
    public void addGolMarcado(int minuto, Runnable addGol)
    {
    	hGoles.put(minuto, addGol);
    	// Minutes past 90 stretch the scale so that minute can be reached: minute 93 sets the
    	// total to 94, and minute 93 then falls at about 98.9 percent.
    	if(minuto > 90)
    	{
    		minutos_totales = minuto+1;
    	}
    }
    
    private void drawArc(Canvas c)
    {
    	// Draws into an offscreen layer so the SRC_IN pass below only combines with the wedge, not
    	// with the background already drawn.
    	int sc = c.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG |
				   			 Canvas.CLIP_SAVE_FLAG |
				   			 Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				   			 Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				   			 Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    	Paint p = new Paint();
    	c.drawArc(new RectF(0,0,w, h), -90, porcentajeAgrados(completado), true, p);
		// SRC_IN keeps progress-bitmap pixels only where the wedge was painted, so the bitmap
		// shows through a pie shape.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	
        if(progreso != null)
    	{
        	c.drawBitmap(progreso, 0, 0, p);
    	}
        
        p.setXfermode(null);
		
    	if(sc == 0) sc = 1;
    	c.restoreToCount(sc);
    }
    
    private int porcentajeAgrados(float por)
    {
    	// The factor 3.592 maps percent to degrees just under 360 (50 gives (int)179.8 = 179);
    	// exactly 100 is forced to a full circle.
    	if(por >= 100) return 360;
    	else if(por <= 0) return 0;
    	else return (int)(por*3.592+0.2);
    }
    
    private int porcentajeAMinutos(float por)
    {    	
    	// Example: completado 50 with 90 total minutes gives 45.
    	return (int)(por * minutos_totales/100);
    }
    
    private void updatePhysics(){
    	// A step happens at most once every UPDATE_TIME ms, whatever the frame rate, and adds a
    	// fixed amount rather than one scaled to the elapsed time.
    	if(run && System.currentTimeMillis()-lastUpdatePhysics > UPDATE_TIME)
    	{
    		completado+=intervalo;
    		int tempmins = minutos;
    		minutos = porcentajeAMinutos(completado);
    		// Goal lookup happens only when the displayed minute changes, so each minute is
    		// checked once.
    		if(tempmins != minutos)
    		{
    			procesarSiGol();
    		}
    		if(completado >= 100)
    		{
    			run = false;
    			if(rEnd != null) rEnd.run();
    		}
    		lastUpdatePhysics = System.currentTimeMillis();
    	}		
    }
    
    private void procesarSiGol()
    {
    	if(hGoles.containsKey(minutos))
    	{
    		// Pauses before running the goal callback, so that callback can show the goal and call
    		// resume; removing the entry keeps the same minute from firing again.
    		run = false;
    		hGoles.get(minutos).run();
    		hGoles.remove(minutos);
    	}
    }
    
    private void drawMin(Canvas c){
    	// The bounds of the sample text supply a vertical offset so the text is centred around the
    	// middle of the view.
    	c.drawText(minutos+"'", w/2, h/2 - boundsTexto.centerY(), pTexto);   
    }
    
	private Paint getPincelTexto()
	{
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(22*Config.scale);
		p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));		
		boundsTexto = new Rect();
		// Measures a fixed two-digit sample once, so the vertical position does not shift as the
		// digits change.
		p.getTextBounds("88'", 0, 3, boundsTexto);
		
		p.setColor(Color.parseColor("#333333"));
		p.setTextAlign(Paint.Align.CENTER);
        
        return p;
	}
	
	
	public void pause(){
		run = false;
	}
	
	public void resume(){
		run = true;
	}
	
	public int getCurrentMinute(){
		return minutos;
	}
	
	public void setOnceMatchEnd(Runnable r)
	{
		rEnd = r;
	}
}
