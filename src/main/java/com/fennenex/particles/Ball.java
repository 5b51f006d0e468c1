package com.fennenex.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap ball that moves by its velocity each physics step, bounces off the surface edges and
 * slows under friction that grows over time. Wall checks also test the velocity sign, so a ball
 * already heading back is not flipped again while it still overlaps the edge.
 */
public class Ball 
{
	// #region static
	private static final float ROZAMIENTO 			= 0.9f;
	/**
	 * Milliseconds between friction steps, paced by the clock rather than by frame count.
	 */
	private static final int ROZAMIENTO_UPDATE 		= 500;
			
	// #endregion
	
	// #region campos
	public int x, y;					// Posicion de la bola
	/**
	 * Surface size in pixels; the right and bottom walls take the bitmap's width and height into
	 * account.
	 */
	private int w, h;
	
	// #region spin
	private int degrees = 0;			// Grados para angulo de giro de la bola
	
	// #region vectores
	private int velX, velY;				// Vector de la bola
	/**
	 * Grows by ROZAMIENTO on every friction step and is never reset, so each step removes more
	 * speed: rounded 1, 2, 3, 4 for 0.9, 1.8, 2.7, 3.6.
	 */
	private float rozamientoAcumulado;
	/**
	 * Starting at 0 makes the first updatePhysics call apply friction at once.
	 */
	private long rozamientoLastupdate = 0;
	
	// #endregion
	
	// #region graficos
	private Bitmap bitmap;				// Grafico de la bola
	
	// #endregion
	
	// #region constructor
	public Ball(int surface_w, int surface_h, int p_x, int p_y, int v_x, int v_y, Bitmap bmp)
	{
		w = surface_w;
		h = surface_h;							// Superficie de juego en pixeles
    	
		x = p_x;								// Posicion
		y = p_y;
    		
		velX = v_x;								// Vector
		velY = v_y;

		bitmap = bmp;							// Rodela
	}
	
	// #endregion
	
	// #region doDraw
	public void doDraw(Canvas canvas) 
	{
		// Rodela
		
		// Preparar pintura
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		
		// Establecer posicion y angulo
		Matrix m = new Matrix();
		m.preTranslate(x, y);
		// Rotates about the bitmap's centre at its drawn position, so the ball spins in place.
		m.postRotate(degrees, x + bitmap.getWidth() / 2, y + bitmap.getHeight() / 2);
		
		// Pintar bitmap
		canvas.drawBitmap(bitmap, m, p);
	}
	
	// #endregion
	
	// #region updatePhysics
	public void updatePhysics() 
	{
		// Actualizar posicion con el vector
		x += velX;
		y += velY;

		// Calcular colisiones contra paredes
								
		// Pared derecha
		if ((x + bitmap.getWidth()) >= w && velX > 0)
			velX = -velX;
			
		// Pared izquierda
		if (x <= 0 && velX < 0)
			velX = -velX;
			
		// Pared inferior
		if (velY > 0 && (y + bitmap.getHeight()) >= h)
			velY = -velY;
			
		// Pared superior
		if (velY < 0 && y <= 0)
			velY = -velY;
			
		// Calcular rozamiento cada vez mas fuerte 
		
		// Cuando supere ROZAMIENTO_UPDATE milisegundos desde el ultimo cálculo
		if (System.currentTimeMillis() - rozamientoLastupdate > ROZAMIENTO_UPDATE)
		{
			// Recalcular
			procesarRozamiento();
			// Taken after friction is applied, so the next step comes at least ROZAMIENTO_UPDATE
			// ms later.
			rozamientoLastupdate = System.currentTimeMillis();
		}

		// Rodela
		
		// Cuando este en movimiento
		if (velX > 0)
    		degrees = (degrees + (((int)Math.sqrt((Math.abs(velX * velX))+(Math.abs(velY * velY))) % 360)));
		else if (velY < 0)
    		degrees = (degrees - (((int)Math.sqrt((Math.abs(velX * velX))+(Math.abs(velY * velY))) % 360)));
	}
	
	// #endregion
	
	// #region procesarRozamiento
	private void procesarRozamiento()
	{
		// Actualizar el rozamiento de posicion
		
		// Rozamiento del vector de posicion
		rozamientoAcumulado += ROZAMIENTO;
		
		// Coordenada X positiva
		if (velX > 0)
		{
			// Restar rozamiento a velocidad actual
			velX -= Math.round(rozamientoAcumulado);
			
			// Evitar que el rozamiento no rebase el 0
			if (velX < 0)
				velX = 0;
		}
		
		// Coordenada X negativa
		else if (velX < 0)
		{
			// Sumar rozamiento a velocidad actual
			velX += Math.round(rozamientoAcumulado);

			// Evitar que el rozamiento no rebase el 0
			if (velX > 0)
				velX = 0;
		}
		
		// Coordenada Y positiva
		if (velY > 0)
		{
			// Restar rozamiento a velocidad actual
			velY -= Math.round(rozamientoAcumulado);

			// Evitar que el rozamiento no rebase el 0
			if (velY < 0)
				velY = 0;
			
		}
		
		// Coordenada Y negativa
		else if (velY < 0)
		{
			// Sumar rozamiento a velocidad actual
			velY += Math.round(rozamientoAcumulado);

			// Evitar que el rozamiento no rebase el 0
			if (velY > 0)
				velY = 0;
		}
	}
	
	// #endregion
}
