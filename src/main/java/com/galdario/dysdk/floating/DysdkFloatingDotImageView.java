/*
 * View that draws a round floating logo button: a translucent dark disc, an inner circle and the
 * logo bitmap, plus an optional red badge. The status field switches between normal (0) and docked
 * left or right (1 or 2). Docked drawing shifts 60% of the width toward the edge and fades.
 * startAnimation pulses animProgress to brighten the docked alpha, and startSpin animates
 * rotateAngle for a flat spin or a Camera-based flip in the normal state. The measured size is
 * always a square of twice logoRadius.
 */
package com.galdario.dysdk.floating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galdario.dysdk.Dy;

public class DysdkFloatingDotImageView extends View {

	/**
	 * Driven through 0, 6, 12, 0 by startSpin; onDraw multiplies it by 60 degrees.
	 */
	public float rotateAngle = 1.0f;
	public Bitmap logo;
	public ValueAnimator animator;

	public final int innerRadius = Dy.dp2px(23.0F);
	public final int badgeRadius = Dy.dp2px(4.0F);
	public final int badgeOffset = Dy.dp2px(12.0F);

	public Paint paint, dotPaint, badgePaint;

	public boolean spinning = false;
	public final LinearInterpolator interpolator = new LinearInterpolator();

	public boolean badgeAnimating = false;
	public boolean drawDarkBg = true;
	public boolean showBadge = false;

	// 0: normal, 1: docked left, 2: docked right
	public int status = 0;
	public int lastStatus = 0;
	
	public int logoRadius = Dy.dp2px(26.0F);

	/**
	 * Zero means no pulse is running; docked drawing then uses alpha 30.
	 */
	public float animProgress;
	public Camera camera;
	public Matrix matrix;
	public float rotationProgress;
	public boolean flipping;

	/**
	 * ARGB black with alpha 0x99 (153 of 255, about 60% opaque).
	 */
	public int bgColor = 0x99000000;

	public DysdkFloatingDotImageView(Context context) {
		super(context);
		initPaints();
	}

	public DysdkFloatingDotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public DysdkFloatingDotImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * The other constructors leave logo null. onDraw reads its size, so logo must be set before
	 * the first draw.
	 */
	public DysdkFloatingDotImageView(Context context, Bitmap logo) {
		super(context);

		this.logo = logo;

		initPaints();
	}

	public int getStatus() {
		return this.status;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final float centerX = getWidth() / 2f;
		final float centerY = getHeight() / 2f;

		canvas.save();
		camera.save();

		if(status == 0){
			paint.setAlpha(255);

			// On the first normal frame after a docked one, the canvas and camera saves just made
			// are popped at once. The check at the end then skips its camera restore.
			if(lastStatus != 0){
				canvas.restore();
				camera.restore();
			}
			
			if (spinning) {
				if (flipping) {
					camera.save();
					// Rotates about the X axis by 720 degrees times rotationProgress; for example,
					// 0.5 gives one full flip. The pre- and post-translations move the pivot from
					// the origin to the view centre.
					camera.rotateX(720 * rotationProgress);
					camera.getMatrix(matrix);
					matrix.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
					matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
					canvas.concat(matrix);
					camera.restore();
				} else {
					// rotateAngle peaks at 12, so the spin reaches 720 degrees before returning to
					// 0.
					canvas.rotate(60 * rotateAngle, getWidth() / 2f, getHeight() / 2f);
				}
			}
		}else if(status == 1){
			// Shifts left by 60% of the width; with a 52 px view that is 31.2 px. During a pulse,
			// animProgress between 0.6 and 1 gives alpha 153 to 255 instead of 30.
			canvas.translate(-getWidth() * 0.6f, 0f);
			paint.setAlpha(30);
			if (animProgress != 0) {
				paint.setAlpha((int) (animProgress * 255));
			}
		}else if(status == 2){
			canvas.translate(getWidth() * 0.6f, 0f);
			paint.setAlpha(30);
			if (animProgress != 0) {
				paint.setAlpha((int) (animProgress * 255));
			}
		}

		canvas.save();
		// While spinning, only the bitmap is drawn, without either disc.
		if (!spinning) {
			if (drawDarkBg) {
				dotPaint.setColor(this.bgColor);
				canvas.drawCircle(centerX, centerY, logoRadius, dotPaint);
			}
			canvas.drawCircle(centerX, centerY, innerRadius, paint);
		}
		canvas.restore();

		// Centres the bitmap. Its half-width and half-height use integer division.
		int point_x = (int) (centerX - logo.getWidth() / 2);
		int point_y = (int) (centerY - logo.getHeight() / 2);

		canvas.drawBitmap(logo, point_x, point_y, paint);

		// The badge is drawn only when docked: upper right of centre when docked left, upper left
		// when docked right.
		if (showBadge) {
			badgePaint.setColor(Color.RED);
			if(status==1)
			{
				canvas.drawCircle(centerX + badgeOffset, centerY - badgeOffset, badgeRadius,
						badgePaint);
			}else if(status==2){
				canvas.drawCircle(centerX - badgeOffset, centerY - badgeOffset, badgeRadius,
						badgePaint);
				
			}
		}

		// pairs the camera.save() above, unless the switch back to normal already restored it
		if (status != 0 || lastStatus == 0) {
			camera.restore();
		}
		lastStatus = status;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs and always reports 2 × logoRadius square.
		int width = this.logoRadius * 2;
		int height = this.logoRadius * 2;

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clicks fire on ACTION_DOWN, not on release. Returning true for every event keeps the
		// rest of each gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Does not invalidate, so the colour appears on the next draw.
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	
	public void setDrawDarkBg(boolean drawDarkBg) {
		this.drawDarkBg = drawDarkBg;
		invalidate();
	}
	
	/**
	 * Neither invalidates nor requests layout; the new size applies on the next measure pass.
	 */
	public void setLogoBackgroundRadius(int radius) {
		this.logoRadius=radius;
	}

	/**
	 * Clears the spinning flag, and docked states force the dark disc back on.
	 */
	public void setStatus(int status) {
		this.status = status;

		spinning = false;
		if (this.status != 0) {
			this.drawDarkBg = true;
		}

		invalidate();
	}

	public final void redraw() {
		invalidate();
	}

	public final void initPaints() {
		paint = new Paint();
		badgePaint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(Dy.dp2px(10.0F));
		paint.setStyle(Paint.Style.FILL);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(this.bgColor);

		camera = new Camera();
		matrix = new Matrix();
	}

	/**
	 * Starts a new pulse only when none is running; otherwise it just redraws with the new badge
	 * flag.
	 */
	public void showBadge(boolean showBadge, Animator.AnimatorListener listener) {
		this.showBadge = showBadge;

		if (!this.badgeAnimating) {
			startAnimation(listener);
		} else {
			redraw();
		}
	}

	public void startAnimation(Animator.AnimatorListener listener) {
		// Linear over 3000 ms, 1 to 0.6 to 1 to 0.6. Each value updates animProgress and redraws.
		ValueAnimator anim = ValueAnimator.ofFloat(1f, 0.6f, 1f, 0.6f);
		anim.setInterpolator(interpolator);
		anim.setDuration(3000);

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				DysdkFloatingDotImageView.this.animProgress = ((Float) animation.getAnimatedValue()).floatValue();
				invalidate();
			}
		});

		anim.addListener(listener);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				badgeAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// invalidate only schedules a draw, which runs after animProgress is zeroed below,
				// so the next frame uses the base docked alpha of 30.
				badgeAnimating = false;
				redraw();
				animProgress = 0;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animProgress = 0;
			}
		});

		anim.start();
	}

	/**
	 * A rotationProgress of zero or below, or one equal to the current value, keeps the current
	 * value. The animation starts only when spinning in the normal state, and a running animator
	 * is not restarted. Each run lasts 1000 ms.
	 */
	public void startSpin(boolean spin, float rotationProgress, boolean flipping) {
		spinning = spin;
		this.flipping = flipping;
		if (rotationProgress > 0 && rotationProgress != this.rotationProgress) {
			this.rotationProgress = rotationProgress;
		}
		if (spinning && status == 0) {
			if (this.animator != null && this.animator.isRunning()) {
				return;
			}
			this.animator = ValueAnimator.ofFloat(0f, 6f, 12f, 0f);
			this.animator.setInterpolator(interpolator);
			this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					DysdkFloatingDotImageView.this.rotateAngle = ((Float) animation.getAnimatedValue())
							.floatValue();
					invalidate();
				}
			});
			this.animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Ending the run returns onDraw to the static discs-and-logo drawing.
					spinning = false;
					DysdkFloatingDotImageView.this.flipping = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			this.animator.setDuration(1000);
			this.animator.start();
		}
	}

	

}
