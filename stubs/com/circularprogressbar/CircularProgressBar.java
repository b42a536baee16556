// Replacement for the CircularProgressBar library: a ProgressBar that draws its arc, title and subtitle.
package com.circularprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

	public interface ProgressAnimationListener {
		void onAnimationFinish();
	}

	private String title = "";
	private String subTitle = "";
	private final Paint arco = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint texto = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circulo = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		arco.setStyle(Paint.Style.STROKE);
		arco.setStrokeWidth(8);
		texto.setTextAlign(Paint.Align.CENTER);
		// el título y el subtítulo, del color de texto del tema
		TypedArray tema = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
		texto.setColor(tema.getColor(0, Color.BLACK));
		tema.recycle();
	}

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		invalidate();
	}

	public void setTf(Typeface tf) {
		texto.setTypeface(tf);
		invalidate();
	}

	// avanza el progreso de start a end, un punto cada 10 ms
	public void animateProgressTo(final int start, final int end, final ProgressAnimationListener listener) {
		final Handler h = new Handler();
		h.post(new Runnable() {
			private int progreso = start;

			@Override
			public void run() {
				setProgress(progreso);
				if (progreso < end) {
					progreso++;
					h.postDelayed(this, 10);
				} else if (listener != null) {
					listener.onAnimationFinish();
				}
			}
		});
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y) - 8;
		circulo.set(x - r, y - r, x + r, y + r);
		arco.setColor(Color.LTGRAY);
		canvas.drawArc(circulo, 0, 360, false, arco);
		arco.setColor(Color.parseColor("#2ecc71"));
		canvas.drawArc(circulo, -90, 360f * getProgress() / getMax(), false, arco);
		texto.setTextSize(r / 2);
		canvas.drawText(title, x, y, texto);
		texto.setTextSize(r / 4);
		canvas.drawText(subTitle, x, y + r / 2, texto);
	}
}
