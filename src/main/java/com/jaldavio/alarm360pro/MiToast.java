/*
 * Shows a custom toast inside a given layout view. Background color and text are set first, and
 * the text can optionally open InfoVoz when tapped. The text then fades in over 500 ms, waits
 * tiempoMillis and fades out over 500 ms, with its click turned off once the fade-out starts.
 */
package com.jaldavio.alarm360pro;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MiToast extends AppCompatActivity {
	Context context;
	View layoutToast;
	int TiempoMillis;
	String texto;
	int colorText;

	public MiToast(Context context, View layoutToast) {
		this.context = context;
		this.layoutToast = layoutToast;
	}

	/**
	 * colorText 1 picks the green background and 0 the red one; any other value keeps the view's
	 * current background. touchFuncion must not be null, and only "info" attaches the click.
	 */
	public void mensaje(String texto, int colorText, final int tiempoMillis, String touchFuncion) {
		final RelativeLayout layoutTextToast = (RelativeLayout) layoutToast.findViewById(R.id.layoutTextToast);
		final TextView textoToast = (TextView) layoutToast.findViewById(R.id.textoToast);
		if (colorText == 1)
			layoutTextToast.setBackgroundResource(R.drawable.toast_verde);
		if (colorText == 0)
			layoutTextToast.setBackgroundResource(R.drawable.toast_rojo);
		textoToast.setText(texto);
		if (touchFuncion.equals("info")) {
			textoToast.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context.getApplicationContext(), InfoVoz.class);
					context.startActivity(i);
				}
			});
		}

		// Starting at alpha 0 and visible makes every call fade in from nothing.
		layoutTextToast.setAlpha(0f);
		layoutTextToast.setVisibility(View.VISIBLE);
		layoutTextToast.clearAnimation();
		// setStartDelay(0) is needed because the view's animator keeps the delay set by an earlier
		// fade-out.
		layoutTextToast.animate()
				.alpha(1.0f)
				.setDuration(500)
				.setStartDelay(0)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The fade-out is chained from the end of the fade-in. With tiempoMillis
						// 2000, the text fades in over 0–500 ms, holds until 2500 ms and fades out
						// until 3000 ms.
						layoutTextToast.animate()
								.alpha(0.0f)
								.setDuration(500)
								.setStartDelay(tiempoMillis)
								.setListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {
										// A later "info" call makes the text clickable again,
										// because setOnClickListener re-enables clicks.
										textoToast.setClickable(false);
									}

									@Override
									public void onAnimationEnd(Animator animation) {
									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}
								})
								.start();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				})
				.start();
	}

}
