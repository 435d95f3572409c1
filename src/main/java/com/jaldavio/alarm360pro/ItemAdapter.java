/*
 * Binds a list of Alarmas to rows that show the time, a shortened music title, weekday markers and
 * an on/off glow, and turns touches on each row into actions. getView fills a row, then attaches a
 * touch listener to the row background. A drag of more than 100 px to the right removes the alarm,
 * a short tap toggles it, and the edit icon hands the row to MainActivity. Each action updates the
 * adapter's list or MainActivity's static alarm list, cancels or sets system alarms through an
 * Alarmas helper, and saves through MainActivity. The weekday views, touch coordinates and
 * deletion flag are fields shared by all rows and are overwritten on each getView call.
 */
package com.jaldavio.alarm360pro;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.List;

public class ItemAdapter extends BaseAdapter {
	private final List<Alarmas> items;

	private Context context;
	TextView txtDia1, txtDia2, txtDia3, txtDia4, txtDia5, txtDia6, txtDia7, txtPMItem;
	Handler handlerDeshacer;
	Runnable rDeshacer;
	/**
	 * borrando limits deletion to once per swipe: it is set to 1 when a deletion fires and back to
	 * 0 on each ACTION_DOWN.
	 */
	int contadorAtras = 5, borrando = 0;
	Alarmas tempAlarmas;
	float posOriginal, posX, finalX, dx = 0, dy = 0, x = 0, y = 0, posInicial, origX;
	int posY;
	PointF DownPT = new PointF(); // Record Touch Position When Pressed Down
	PointF StartPT = new PointF(); // Record Start Position of the row



	public ItemAdapter(Context context, List<Alarmas> items) {
		this.context = context;
		this.items = items;
	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift when an alarm before it is removed.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = null;
		tempAlarmas = new Alarmas();
		rowView = convertView;
		// A recycled convertView is reused as is, so each view state set below (visibility, alpha,
		// text) has to be reset here rather than taken from the layout.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item, parent, false);
		}

		final ImageView imgFondoItem = (ImageView) rowView.findViewById(R.id.fondoItem);
		final TextView txtHora = (TextView) rowView.findViewById(R.id.txthora);
		final TextView txtTituloMusicaItem = (TextView) rowView.findViewById(R.id.txtTituloMusicaItem);
		final RelativeLayout alarmaN = (RelativeLayout) rowView.findViewById(R.id.alarmaN);
		final RelativeLayout	layoutLuzOn = (RelativeLayout) rowView.findViewById(R.id.layoutLuzOn);
		final ImageView efectoItem = (ImageView) rowView.findViewById(R.id.efectoItem);
		ImageView imgModificarAlarma = (ImageView) rowView.findViewById(R.id.imgModificarAlarma);
		txtDia1 = (TextView) rowView.findViewById(R.id.txtDia1);
		txtDia2 = (TextView) rowView.findViewById(R.id.txtDia2);
		txtDia3 = (TextView) rowView.findViewById(R.id.txtDia3);
		txtDia4 = (TextView) rowView.findViewById(R.id.txtDia4);
		txtDia5 = (TextView) rowView.findViewById(R.id.txtDia5);
		txtDia6 = (TextView) rowView.findViewById(R.id.txtDia6);
		txtDia7 = (TextView) rowView.findViewById(R.id.txtDia7);
		txtPMItem = (TextView) rowView.findViewById(R.id.txtPMItem);


		String font_path = "fonts/roboto.ttf";
		Typeface TF = Typeface.createFromAsset(context.getAssets(), font_path);
		txtHora.setTypeface(TF);
		txtTituloMusicaItem.setTypeface(TF);

		// Both the background and ripple drawables are tinted by multiplying with the color at
		// index MainActivity.colorActual of coloresFondos.
		imgFondoItem.getDrawable().setColorFilter(MainActivity.coloresFondos[MainActivity.colorActual], PorterDuff.Mode.MULTIPLY);
		efectoItem.getDrawable().setColorFilter(MainActivity.coloresFondos[MainActivity.colorActual], PorterDuff.Mode.MULTIPLY);
		// Hidden first so a recycled row that was on does not keep its glow; it is shown again
		// only for alarms whose state is on.
		layoutLuzOn.setVisibility(View.INVISIBLE);

		// For language "en" the stored time is converted to 12-hour form by the helper, and the
		// AM/PM label is then read from that same helper, so the conversion call comes before
		// isPM.
		if (MainActivity.idioma.equals("en")) {
			txtHora.setText(tempAlarmas.dameHoraCompuestaEn12h(items.get(position).getHora()));
			if (tempAlarmas.isPM())
				txtPMItem.setText("PM");
			else txtPMItem.setText("AM");
		} else {
			txtHora.setText(items.get(position).getHora());
		}

		// Titles longer than 12 characters are cut to their first 12. A null title clears the
		// text a recycled row may still show.
		String tituloMusica = items.get(position).getTituloMusica();
		if (items.get(position).getTituloMusica() != null) {
			if (items.get(position).getTituloMusica().length() > 12) {
				tituloMusica = items.get(position).getTituloMusica().substring(0, 12);
			}
		}
		txtTituloMusicaItem.setText(tituloMusica);


		// On alarms show the time at full opacity with a glow colored by the current theme index;
		// off alarms show it at half opacity.
		if (items.get(position).getEstado()) {
			txtHora.setAlpha(1.0f);
			layoutLuzOn.setBackgroundColor(MainActivity.coloresFondosAlpha2Luz[MainActivity.colorActual]);
			layoutLuzOn.setVisibility(View.VISIBLE);
		} else {
			txtHora.setAlpha(0.5f);
		}
		// Relies on the txtDia fields just assigned for this row.
		actualizaDiasSemana(position);



		// Left limit for dragging and the x that every snap-back animates to.
		posOriginal = alarmaN.getX();

		imgFondoItem.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						// Offset of the finger from where it went down, in view-local coordinates;
						// added to the row's current x to get the dragged position.
						PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
						StartPT = new PointF(alarmaN.getX(), alarmaN.getY());


						// Swiping far enough to the right deletes the alarm, once per swipe
						if (borrando == 0 && event.getRawX() - posInicial > 100) {
							borrando = 1;
							String horaEliminada = "";
							try {
								horaEliminada = MainActivity.arrayAlarmas.get(position).getHora();
								// Both the main alarm and its snooze alarm are cancelled so
								// neither fires after the row is gone.
								tempAlarmas.cancelAlarma(context, items.get(position).getUniqueID());
								tempAlarmas.cancelAlarma(context, items.get(position).getUniqueIDPosponer());
								MainActivity.arrayAlarmas.remove(position);
							} catch (Exception e) {
							}

							// The list is rebuilt and saved before the toast. With no alarms left,
							// the panel slides down to MainActivity.height over 500 ms and the
							// expanded and ring-movement flags are cleared.
							MainActivity.inicializarlistView();
							try {
								salvaEnDisco();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (MainActivity.arrayAlarmas.size() == 0) {
								MainActivity.layoutAlarmas.animate().y(MainActivity.height).setDuration(500).start();
								MainActivity.alarmasDesplegadas = 0;
								Toast.makeText(context, R.string.nohayalarmasconfiguradas, Toast.LENGTH_SHORT).show();
								MainActivity.movimientoAnillo = false;
							} else
							Toast.makeText(context, context.getString(R.string.alarma) + horaEliminada + context.getString(R.string.eliminada), Toast.LENGTH_SHORT).show();
							// Fades the swiped row out over one second.
							alarmaN.animate().alpha(0.0f).setDuration(1000).start();

						}

						// Only positions right of posOriginal are applied, so dragging left leaves
						// the row in place.
						if ((StartPT.x + mv.x) > posOriginal) {
							alarmaN.setX((int) (StartPT.x + mv.x));
						}
							if ((StartPT.x + mv.x) - posOriginal > 5) {
							// Opacity falls by 0.015 per pixel of absolute x: a row dragged to x
							// 40 gets alpha 1 - 0.6 = 0.4, and past about 67 px it reaches zero.
							float alfa = 0.015f* (StartPT.x + mv.x);
							alarmaN.setAlpha(1-alfa);
						}


						break;

					case MotionEvent.ACTION_DOWN:
						// Raw screen x is kept for the deletion and tap thresholds, while DownPT
						// keeps view-local coordinates for the drag offset.
						posInicial = event.getRawX();
						borrando = 0;
						DownPT.x = event.getX();
						DownPT.y = event.getY();
						StartPT = new PointF(alarmaN.getX(), alarmaN.getY());
						break;

					case MotionEvent.ACTION_UP:
						// A release more than 7 px right of the start slides the row back to full
						// opacity in 300 ms and returns false. Less than 7 px counts as a tap, and
						// exactly 7 px does neither and still returns true.
						if (event.getRawX() - posInicial > 7) {
							alarmaN.animate().x(posOriginal).alpha(1f).setDuration(300).start();
							return (false);
						}else if (event.getRawX() - posInicial < 7) {
							// A tap toggles the alarm on or off
							if (items.get(position).getEstado()) {
								layoutLuzOn.setVisibility(View.INVISIBLE);
								// Turning off clears the state in MainActivity's list and in
								// items, cancels both alarm ids and removes the notification with
								// the snooze id.
								MainActivity.arrayAlarmas.get(position).setEstado(false);
								// The zero-duration step places the ripple centered on the touch
								// point at scale 0 and alpha 0.7. The next animation then grows it
								// to 4x while fading it out over 350 ms.
								efectoItem.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.7f).x(event.getX() - imgFondoItem.getWidth() / 2).y(event.getY() - imgFondoItem.getHeight() / 2).setDuration(0).start();
								efectoItem
										.animate()
										.scaleX(4.0f)
										.scaleY(4.0f)
										.alpha(0.0f)
										.setDuration(350)
										.setListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationStart(Animator animation) {

											}

											@Override
											public void onAnimationEnd(Animator animation) {
												// Leaves the ripple fully transparent once it
												// finishes.
												efectoItem.setAlpha(0f);
											}

											@Override
											public void onAnimationCancel(Animator animation) {

											}

											@Override
											public void onAnimationRepeat(Animator animation) {

											}
										}).start();

								tempAlarmas.cancelAlarma(context, items.get(position).getUniqueID());
								tempAlarmas.cancelAlarma(context, items.get(position).getUniqueIDPosponer());
								cancelaNotificacionPosponer(items.get(position).getUniqueIDPosponer());
								txtHora.setAlpha(0.4f);
								items.get(position).setEstado(false);
							} else {
								
								
								// Turning on shows the glow and the full-opacity time before
								// rescheduling.
								layoutLuzOn.setBackgroundColor(MainActivity.coloresFondosAlpha2Luz[MainActivity.colorActual]);
								layoutLuzOn.setVisibility(View.VISIBLE);
								txtHora.setAlpha(1f);
								// A ViewPropertyAnimator keeps its last listener, so this
								// placement step clears it with setListener(null) before the
								// ripple listener is set again.
								efectoItem
										.animate()
										.scaleX(0.0f).scaleY(0.0f)
										.alpha(0.7f)
										.x(event.getX() - imgFondoItem.getWidth() / 2)
										.y(event.getY() - imgFondoItem.getHeight() / 2)
										.setDuration(0)
										.setListener(null).start();
								efectoItem
										.animate()
										.scaleX(4.0f).scaleY(4.0f)
										.alpha(0.0f)
										.setDuration(350)
										.setListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationStart(Animator animation) {

											}

											@Override
											public void onAnimationEnd(Animator animation) {
												efectoItem.setAlpha(0f);
											}

											@Override
											public void onAnimationCancel(Animator animation) {

											}

											@Override
											public void onAnimationRepeat(Animator animation) {

											}
										}).start();
								// Reactivo la alarma
								try {
									// The alarm is rescheduled under its main id, using the delay
									// that dameDiferencia derives from the stored time. A
									// ParseException is only printed, and the state below is still
									// set to on.
									tempAlarmas.setAlarma(context, tempAlarmas.dameDiferencia(items.get(position).getTime()), items.get(position).getUniqueID());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								MainActivity.arrayAlarmas.get(position).setEstado(true);
								// The alarm just switched on is recorded in MainActivity's
								// activaAlarmaDate and activaAlarmaID.
								MainActivity.activaAlarmaDate = MainActivity.arrayAlarmas.get(position).getTime();
								MainActivity.activaAlarmaID = MainActivity.arrayAlarmas.get(position).getUniqueID();

								items.get(position).setEstado(true);
							}

							try {
								// Either toggle is saved to disk right after the state change.
								salvaEnDisco();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						return true;

					default:
						// Any other action, such as a cancel, sends the row back to posOriginal at
						// full opacity.
						alarmaN.animate().x(posOriginal).alpha(1f).setDuration(300).start();
						break;

				}
				return true;
			}

		});



		imgModificarAlarma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit icon passes this position and its alarm to MainActivity.
				MainActivity.moverListParaModificar(position, items.get(position));

			}
		});

		return rowView;
	}

	private void cancelaNotificacionPosponer(int uniqueIDPosponer) {
		// Cancels any notification with the snooze id through the application context's
		// NotificationManager.
		NotificationManager nMgr = (NotificationManager) this.context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(uniqueIDPosponer);
	}

	private void salvaEnDisco() throws ParseException {
		MainActivity.salvaAlarmasEnDisco();
	}

	/**
	 * Each weekday flag, from day 1 to day 7, colors its label white when set and gray when not.
	 */
	private void actualizaDiasSemana(int position) {

		if (items.get(position).isDia1()) {
			txtDia1.setTextColor(Color.parseColor("#ffffff"));
		} else txtDia1.setTextColor(Color.parseColor("#505050"));

		if (items.get(position).isDia2()) {
			txtDia2.setTextColor(Color.parseColor("#ffffff"));
		} else txtDia2.setTextColor(Color.parseColor("#505050"));

		if (items.get(position).isDia3()) {
			txtDia3.setTextColor(Color.parseColor("#ffffff"));
		} else txtDia3.setTextColor(Color.parseColor("#505050"));

		if (items.get(position).isDia4()) {
			txtDia4.setTextColor(Color.parseColor("#ffffff"));
		} else txtDia4.setTextColor(Color.parseColor("#505050"));

		if (items.get(position).isDia5()) {
			txtDia5.setTextColor(Color.parseColor("#ffffff"));
		} else txtDia5.setTextColor(Color.parseColor("#505050"));

		if (items.get(position).isDia6()) {
			txtDia6.setTextColor(Color.parseColor("#ffffff"));
		} else txtDia6.setTextColor(Color.parseColor("#505050"));

		if (items.get(position).isDia7()) {
			txtDia7.setTextColor(Color.parseColor("#ffffff"));
		} else txtDia7.setTextColor(Color.parseColor("#505050"));

	}


}
