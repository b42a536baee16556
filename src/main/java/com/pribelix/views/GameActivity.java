/*
 * Runs one timed quiz game on a single screen. onCreate reads tuning values from the config
 * preferences, restores the saved MyGameProgress, may preload an interstitial ad, and styles the
 * views; initGame then loads the levels off the main thread, shows the first question and starts
 * the countdown a second later. Each answer tap goes through the listeners built in crearRespuesta
 * into siguiente, which times, scores and saves the answer, then either opens the level dialog
 * (finNivel) or moves on (siguientePregunta). A 100 ms Handler loop lowers tiempo and calls
 * finJuego at zero. The flags es_fin, esta_pausado and cancelado, shared by all of these, decide
 * whether taps count and whether the loop keeps posting itself.
 */
package com.pribelix.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.circularprogressbar.CircularProgressBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pribelix.R;
import com.pribelix.adapters.GridRespuestas;
import com.pribelix.helpers.Animations;
import com.pribelix.helpers.ObjectSerializer;
import com.pribelix.helpers.Utils;
import com.pribelix.model.MyGameProgress;
import com.pribelix.model.Nivel;
import com.pribelix.model.Pregunta;
import com.pribelix.model.Respuesta;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameActivity extends Activity{

	private Context context;
	private Activity activity;
	/**
	 * Keys of the current level's question map in shuffled order; index walks through them, one
	 * per answered question.
	 */
	private Integer[] claves;
	private int index = 0;
	/**
	 * How many answers of the current question are selected; crearRespuesta resets it and the tap
	 * listeners raise and lower it.
	 */
	private AtomicInteger numPulsadas = new AtomicInteger(0);
	private static HashMap<Integer, Pregunta> preguntas;
	/**
	 * Player statistics kept in the game preferences under "progreso"; rewritten after every
	 * answer and at game end.
	 */
	private static MyGameProgress mGameProgress;
	/**
	 * aciertos_nivel counts correct answers since the last level change; nivel indexes niveles,
	 * arrayPuntos and array_nombres_niveles alike.
	 */
	private int puntosTotal = 0, aciertos_nivel = 0, nivel = 0;
	/**
	 * Remaining time in milliseconds, lowered by 100 on each tick; it stays a multiple of 100, so
	 * the tick reaches exactly 0.
	 */
	private int tiempo = 30000;
	private TextView text;
	private static TextView time, plus;
	private TextView tvPuntos;
	private int aciertos = 0, fallos = 0;
	/**
	 * es_fin makes taps on answers ignored; esta_pausado marks the level dialog so leaving then
	 * does not set es_fin; cancelado stops the countdown loop from posting again.
	 */
	private boolean es_fin=false, esta_pausado=false, cancelado=false;
	private static ProgressBar barraProgreso;
	private SharedPreferences configPrefs, gamePrefs;
	private SharedPreferences.Editor configEdit, gameEdit;
	private static int preguntas_sube_nivel, segundos_ganados_nivel, dp5;
	private static String puntos_nivel, nombres_niveles;
	private Vibrator vib;
	private static Handler handler = new Handler();
	/**
	 * Ring buffer of the last five answer times in milliseconds, written at slot tiradas % 5.
	 */
	private long[] tiempos = new long[5];
	/**
	 * Moment the current question's answers became tappable, or the moment of the previous answer;
	 * siguiente measures from it.
	 */
	private long tiempo_ultima_tirada;
	private int tiradas = 0;
	private static Typeface fa, tf1, tf2;
	private static ArrayList<Nivel> niveles;
	private static ArrayList<String> array_nombres_niveles;
	private static int intervalo_publi;
	private static String codigo_publi_2;
	private InterstitialAd interstitial;
	/**
	 * Points per correct answer, indexed by level.
	 */
	private static ArrayList<Integer> arrayPuntos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		activity = this;
		this.context = getApplicationContext();

		String PACKAGE_NAME = getPackageName();

		configPrefs = getSharedPreferences(PACKAGE_NAME + ".config", Context.MODE_PRIVATE);
		configEdit = configPrefs.edit();
		segundos_ganados_nivel = configPrefs.getInt("segundos_ganados_nivel", 10);
		preguntas_sube_nivel = configPrefs.getInt("preguntas_sube_nivel", 10);
		// The default of -1 turns interstitial ads off.
		intervalo_publi = configPrefs.getInt("intervalo_publi", -1);
		codigo_publi_2 = configPrefs.getString("codigo_publi_2", "");
		puntos_nivel = configPrefs.getString("puntos_nivel","1,2,3,4,5,6,7,8,9,10");
		nombres_niveles = configPrefs.getString("nombres_niveles","Nivel 1|Nivel 2|Nivel 3|Nivel 4|Nivel 5|Nivel 6|Nivel 7|Nivel 8|Nivel 9|Nivel 10");
		arrayPuntos = new ArrayList<Integer>();
		array_nombres_niveles = new ArrayList<String>();
		// Entries that fail to parse are skipped, so later values move down one level: "1,x,3"
		// gives [1,3], and the second level then scores 3.
		String[] splitted = puntos_nivel.split(",");
		for(int i=0;i<splitted.length;i++){
			try{
				int p = Integer.parseInt(splitted[i]);
				arrayPuntos.add(p);
			}catch(Exception e){}
		}
		// split takes a regular expression, so the bar is escaped; "Nivel 1|Nivel 2" gives two
		// names.
		splitted = nombres_niveles.split("\\|");
		for(String s : splitted){
			array_nombres_niveles.add(s);
		}
		
		gamePrefs = getSharedPreferences(PACKAGE_NAME + ".game", Context.MODE_PRIVATE);
		gameEdit = gamePrefs.edit();

		// The default is a serialized new MyGameProgress, so a missing key produces a fresh one,
		// and any failure to read also falls back to a fresh one.
		try{mGameProgress = (MyGameProgress) ObjectSerializer.deserialize(gamePrefs.getString("progreso", ObjectSerializer.serialize(new MyGameProgress())));}catch(Exception e){mGameProgress = new MyGameProgress();}
		
		if(intervalo_publi>-1){
			// The ad is loaded only when the game about to start is a multiple of the interval;
			// with 4 games played and an interval of 5, (4+1)%5 is 0. finJuego shows it if loading
			// finished by then.
			if((mGameProgress.getNum_partidas()+1)%intervalo_publi==0){
				
				interstitial = new InterstitialAd(context);
				interstitial.setAdUnitId(codigo_publi_2);
				
				AdRequest adRequestI = new AdRequest.Builder()
			    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			    	.build();
                     
				interstitial.loadAd(adRequestI);
			}
		}

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		fa = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");
		tf1 = Typeface.createFromAsset(getAssets(), "fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/campton_bold.ttf");

		// Five density-independent pixels in real pixels; the answer rows size their letter
		// circles and margins in multiples of it.
		dp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		TextView fa_back = (TextView) findViewById(R.id.fa_back);
		fa_back.setText(R.string.fa_back);
		fa_back.setTypeface(fa);
		fa_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tvPuntos = (TextView) findViewById(R.id.puntos);
		TextView textoPuntos = (TextView) findViewById(R.id.textoPuntos);
		tvPuntos.setTypeface(tf1);
		textoPuntos.setTypeface(tf1);
		tvPuntos.setText("" + this.puntosTotal);

		TextView record = (TextView) findViewById(R.id.record);
		TextView textoRecord = (TextView) findViewById(R.id.textoRecord);
		record.setTypeface(tf1);
		textoRecord.setTypeface(tf1);
		// Shows the stored best score next to the current score, which starts at 0.
		record.setText("" + mGameProgress.getPuntuacion());

		time = (TextView) findViewById(R.id.time);
		time.setTypeface(tf1);

		plus = (TextView) findViewById(R.id.plus);
		plus.setTypeface(tf2);

		barraProgreso = (ProgressBar) findViewById(R.id.barraProgreso);
		text = (TextView) findViewById(R.id.text);

		// Draws the starting 30 seconds before any question is shown.
		actualizarTiempo();

		TextView textoProgreso = (TextView) findViewById(R.id.textoProgreso);
		textoProgreso.setTypeface(tf1);
		
		initGame();
	}

	/**
	 * Loads the level list in the background; on the main thread afterwards it hides the loading
	 * panel, shows the first question and starts the timer. Either failure path resets
	 * "version_actual_preguntas" to 0 and goes back to SplashActivity.
	 */
	private void initGame(){

		AsyncTask<Void, Void, Void> cargar = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				try{
					niveles = Utils.cargaPreguntas(context);
					preguntas = niveles.get(nivel).getPreguntasNivel();
					claves = preguntas.keySet().toArray(new Integer[preguntas.size()]);
					Utils.shuffleArray(claves);
				}catch(IndexOutOfBoundsException e){
					SharedPreferences prefs = getSharedPreferences(getPackageName() + ".config", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("version_actual_preguntas", 0);
					edit.commit();
					Intent intent = new Intent(context, SplashActivity.class);
					startActivity(intent);
					finish();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void aVoid) {
				// sin preguntas ya se ha vuelto a SplashActivity
				if(claves == null) return;

				RelativeLayout rl = (RelativeLayout) findViewById(R.id.contenedorProgreso);
				rl.setVisibility(View.GONE);
				
				try{
					// A level with no questions only shows a toast, yet the countdown still starts
					// below.
					if(claves.length > 0){
						newGame(preguntas.get(claves[index]), true);
					}else{
						Toast.makeText(context, "No hay preguntas cargadas", Toast.LENGTH_SHORT).show();
					}
					// The countdown begins one second after the first question appears.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							setTimer();
						}
					}, 1000);
				}catch(Exception e){
					SharedPreferences prefs = getSharedPreferences(getPackageName() + ".config", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("version_actual_preguntas", 0);
					edit.commit();
					Intent intent = new Intent(context, SplashActivity.class);
					startActivity(intent);
					finish();
				}
				super.onPostExecute(aVoid);
			}
		};
		cargar.execute();
	}

	/**
	 * Picks the question layout: with no image, text only (2); with an image and text, both (3);
	 * with an image alone, image only (1). Answers appear as text rows when the first answer has
	 * no image, otherwise as a grid. At least one answer is required, since the first one is read.
	 */
	private void newGame(Pregunta p, boolean first){
		int tipo = 1;

		if(p.getPregunta_img().equals("")){
			tipo = 2;
		}else if(!p.getPregunta_txt().equals("")){
			tipo = 3;
		}

		switch(tipo){
		case 1:
			crearPregunta1(p);
			break;
		case 2:
			crearPregunta2(p, first);
			break;
		case 3:
			crearPregunta3(p);
			break;
		}

		Respuesta r = p.getRespuestas().get(0);

		int resp = 1;

		if(r.getRespuesta_img().equals("")){
			resp = 2;
		}

		crearRespuesta(resp, p);
	}

	private void crearPregunta1(Pregunta p){
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setVisibility(View.VISIBLE);
		findViewById(R.id.text).setVisibility(View.GONE);
		Picasso.with(context).load(p.getPregunta_img()).into(image);
	}

	private void crearPregunta2(final Pregunta p, final boolean first){
		Typeface tfPreg = Typeface.createFromAsset(getAssets(), "fonts/Slabo13px-Regular.ttf");

		text = (TextView) findViewById(R.id.text);
		text.setVisibility(View.VISIBLE);
		findViewById(R.id.image).setVisibility(View.GONE);
		text.setAnimation(Animations.inFromRightAnimation(200));

		// The first question gets its text at once; later ones keep the old text for 200 ms after
		// the slide-in animation is attached, then switch.
		if(first) text.setText(p.getPregunta_txt());
		text.setTypeface(tfPreg);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!first) text.setText(p.getPregunta_txt());
			}
		}, 200);
	}

	/**
	 * Shows the image with the text below it as a caption in the book typeface.
	 */
	private void crearPregunta3(Pregunta p){
		Typeface tfMed = Typeface.createFromAsset(getAssets(), "fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setVisibility(View.VISIBLE);
		Picasso.with(context)
		.load(p.getPregunta_img())
		.into(image);

		TextView hint = (TextView) findViewById(R.id.text);
		hint.setVisibility(View.VISIBLE);
		hint.setText(p.getPregunta_txt());
		hint.setTypeface(tfMed);
	}

	/**
	 * Builds the answer views and their tap rules. The player must select as many answers as are
	 * marked correct before the question is judged: with 2 correct of 4, the first tap only marks
	 * a row and the second triggers the check.
	 */
	private void crearRespuesta(int tipo, final Pregunta p){
		numPulsadas.set(0);
		Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");

		final LinearLayout contenedorRespuesta = (LinearLayout) findViewById(R.id.contenedorRespuesta);
		contenedorRespuesta.removeAllViews();

		final ArrayList<Respuesta> respuestasArray = p.getRespuestas();
		// The question's own answer list is shuffled in place; two-answer questions keep their
		// stored order.
		if(respuestasArray.size() > 2){
			Collections.shuffle(respuestasArray);
		}

		int contOk = 0;
		for(int i=0;i<respuestasArray.size();i++){
			Respuesta r = respuestasArray.get(i);
			if(r.getRespuesta_ok()==1){
				contOk++;
			}
		}
		final int contOkF = contOk;

		if(tipo==2){
			findViewById(R.id.grid).setVisibility(View.GONE);

			LinearLayout ll1 = new LinearLayout(context);
			LinearLayout.LayoutParams lpll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ll1.setLayoutParams(lpll);
			ll1.setOrientation(LinearLayout.VERTICAL);

			// Two answers shrink the container to weight 0.5 and three to 0.75; other counts keep
			// the weight it last had.
			if(respuestasArray.size()==2){
				LinearLayout.LayoutParams lpcont = (LinearLayout.LayoutParams) contenedorRespuesta.getLayoutParams();
				lpcont.weight = 0.5f;
			}
			if(respuestasArray.size()==3){
				LinearLayout.LayoutParams lpcont = (LinearLayout.LayoutParams) contenedorRespuesta.getLayoutParams();
				lpcont.weight = 0.75f;
			}

			// Four letters and four circle drawables, so this layout supports at most four
			// answers.
			String[] letras = {"A", "B", "C", "D"};
			final int[] circulos = {R.drawable.circle_a, R.drawable.circle_b, R.drawable.circle_c, R.drawable.circle_d};

			for(int i=0;i<respuestasArray.size();i++){
				final int index = i;

				final Respuesta r = respuestasArray.get(i);

				String respuesta = r.getRespuesta_txt();

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				final RelativeLayout rl = new RelativeLayout(context);
				rl.setVisibility(View.INVISIBLE);

				// Rows alternate grey and white; a deselected row returns to the same colour.
				if(i % 2 == 0){
					rl.setBackgroundColor(Color.parseColor("#ecf0f1"));
				}else{
					rl.setBackgroundColor(Color.parseColor("#ffffff"));
				}

				RelativeLayout.LayoutParams letralp = new RelativeLayout.LayoutParams(dp5*10, dp5*10);
				letralp.setMargins(dp5*3, 0, dp5*3, 0);
				letralp.addRule(RelativeLayout.CENTER_VERTICAL);

				TextView letra = new TextView(context);
				int id = Utils.generateViewId();
				letra.setId(id);
				letra.setBackgroundResource(circulos[i]);
				letra.setTextColor(Color.parseColor("#ffffff"));
				letra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				letra.setTypeface(tfLight);
				letra.setText(letras[i]);
				letra.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				tvlp.addRule(RelativeLayout.RIGHT_OF, letra.getId());
				tvlp.addRule(RelativeLayout.CENTER_VERTICAL);

				TextView tv = new TextView(context);
				tv.setText(respuesta);
				tv.setLayoutParams(lp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setTypeface(tfLight);
				tv.setTextColor(Color.parseColor("#444444"));

				rl.addView(letra, letralp);
				rl.addView(tv, tvlp);

				Handler h = new Handler();
				// Reveals the rows one by one at 100, 200, 300 and 400 ms, even rows sliding in
				// from the left and odd rows from the right.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl.setVisibility(View.VISIBLE);
						if(index % 2 == 0){
							rl.setAnimation(Animations.inFromLeftAnimation(200));
						}else{
							rl.setAnimation(Animations.inFromRightAnimation(200));
						}
					}
				}, (i+1)*100 );

				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!es_fin){
							if(!r.isPulsada()){
								// getAndIncrement returns the count before this tap; with one
								// correct answer, the first tap sees 0, passes, and leaves the
								// count at 1, which equals contOkF and triggers the check.
								if(contOkF > numPulsadas.getAndIncrement()){
									r.setPulsada(true);
									respuestasArray.set(index, r);

									if(contOkF == numPulsadas.get()){
										if(comprobarRespuestas(respuestasArray)){
											rl.setBackgroundColor(getResources().getColor(R.color.bg_acierto));
											siguiente(1);
										}else{
											rl.setBackgroundColor(getResources().getColor(R.color.bg_fallo));
											siguiente(0);
										}

									}else{
										rl.setBackgroundColor(getResources().getColor(R.color.bg_pulsada));
									}
								}
							}else{
								// Tapping a selected row deselects it and frees one slot of the
								// selection count.
								numPulsadas.decrementAndGet();
								r.setPulsada(false);
								respuestasArray.set(index, r);
								if(index % 2 == 0){
									rl.setBackgroundColor(Color.parseColor("#ecf0f1"));
								}else{
									rl.setBackgroundColor(Color.parseColor("#ffffff"));
								}
							}
						}
					}
				});

				ll1.addView(rl, lp);
			}

			Handler h = new Handler();
			// Timing for the speed check starts only after all rows have appeared, plus 200 ms;
			// with four answers that is 600 ms.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					tiempo_ultima_tirada = System.currentTimeMillis();
				}
			}, (respuestasArray.size()*100)+200 );

			contenedorRespuesta.addView(ll1);
		}else{

			// The image grid gets weight 2.0; this branch does not reset tiempo_ultima_tirada, so
			// the answer time runs from the previous answer.
			LinearLayout.LayoutParams lpcont = (LinearLayout.LayoutParams) contenedorRespuesta.getLayoutParams();
			lpcont.weight = 2.0f;
			
			GridView grid = (GridView) findViewById(R.id.grid);
			grid.setVisibility(View.VISIBLE);
			final GridRespuestas adapter = new GridRespuestas(context, R.layout.itemgrid_respuesta, respuestasArray);
			grid.setAdapter(adapter);

			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Respuesta r = respuestasArray.get(position);
					if(!es_fin){
						if(!r.isPulsada()){
							// Unlike the row listener, the count is raised only after the limit
							// check passes, through addAndGet below.
							if(contOkF > numPulsadas.get()){
								respuestasArray.get(position).setPulsada(true);
								adapter.notifyDataSetChanged();
								if(contOkF == numPulsadas.addAndGet(1)){
									if(comprobarRespuestas(respuestasArray)){
										view.setBackgroundColor(getResources().getColor(R.color.bg_acierto));
										siguiente(1);
									}else{
										view.setBackgroundColor(getResources().getColor(R.color.bg_fallo));
										siguiente(0);
									}
								}else{
									view.setBackgroundColor(getResources().getColor(R.color.bg_pulsada));
								}
							}
						}else{
							numPulsadas.decrementAndGet();
							respuestasArray.get(position).setPulsada(false);
							view.setBackgroundColor(Color.parseColor("#ffffff"));
						}
					}
				}
			});

		}
	}

	/**
	 * Returns false if any selected answer is wrong. Because exactly as many answers are selected
	 * as are correct, having no wrong selection means every correct answer is selected.
	 */
	private boolean comprobarRespuestas(ArrayList<Respuesta> respuestas){
		for(int i=0;i<respuestas.size();i++){
			Respuesta r = respuestas.get(i);
			if(r.isPulsada() && r.getRespuesta_ok()==0){ 
				return false;
			}
		}
		return true;
	}

	/**
	 * Handles one judged answer: moves index on, records the answer time, scores or counts the
	 * miss, saves progress, and then changes level, adds time on the last level, or shows the next
	 * question.
	 */
	private void siguiente(int ok){
		index++;
		tiradas++;
		long temp = System.currentTimeMillis();
		// tiradas is raised first, so the first answer fills slot 1 and the fifth fills slot 0; by
		// the fifth answer all five slots hold real times.
		tiempos[tiradas%tiempos.length] = temp - tiempo_ultima_tirada;
		tiempo_ultima_tirada = temp;
		// Ends the game when the last five answers averaged under half a second
		if(tiradas >= tiempos.length){
			long suma = 0;
			for(int i=0;i<tiempos.length;i++){
				suma += tiempos[i];
			}
			// Example: times of 300, 400, 450, 600 and 500 ms sum to 2250, an average of 450,
			// which ends the game.
			if((suma/tiempos.length) < 500){
				finJuego("¿No vas un poco rápido?");
				return;
			}
		}
		if(ok==1){
			aciertos_nivel++;
			aciertos++;
			// With the default table, a correct answer on the third level (nivel 2) adds 3 points.
			int puntosNivel = arrayPuntos.get(nivel);
			puntosTotal += puntosNivel;
			tvPuntos.setText("" + puntosTotal);
			mGameProgress.setAciertos(mGameProgress.getAciertos()+1);
			mGameProgress.guardarPuntuacion(puntosTotal);
		}else{
			// Misses vibrate only while more than 3 seconds remain, because timerTick already
			// vibrates each second below that.
			if(tiempo>3000)
				vib.vibrate(100);
			fallos++;
			mGameProgress.setFallos(mGameProgress.getFallos()+1);
		}
		// Progress is saved after every answer; a failure to save is ignored.
		try{gameEdit.putString("progreso", ObjectSerializer.serialize(mGameProgress));gameEdit.commit();}catch(Exception e){}
		// With the default of 10, the 10th, 20th and later correct answers in a level trigger
		// this. If more levels exist, play pauses with bonus seconds; on the last level the bonus
		// is added at once and play goes on.
		if(aciertos_nivel%preguntas_sube_nivel==0 && aciertos_nivel>0){
			if(niveles.size() > nivel+1){
				cancelarTemporizador();
				tiempo += segundos_ganados_nivel*1000;
				actualizarTiempo();
				finNivel(true);
			}else{
				tiempo += segundos_ganados_nivel*1000;
				actualizarTiempo();
				animateTime();
				aciertos_nivel = 0;
				siguientePregunta();
			}
		}else{
			siguientePregunta();
		}
	}

	/**
	 * Slides the question text out, then after 200 ms shows the next question. When the level runs
	 * out of questions it opens the next level without bonus seconds, or ends the game on the last
	 * level.
	 */
	private void siguientePregunta(){
		text.setAnimation(Animations.outToLeftAnimation(200));
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(index < claves.length){
					newGame(preguntas.get(claves[index]), false);
				}else{
					if(niveles.size() > nivel+1){
						cancelarTemporizador();
						finNivel(false);
					}else{
						finJuego("");
					}
				}
			}
		}, 200);
	}

	/**
	 * Moves to the next level and shows the pause dialog. The new level's shuffled keys are loaded
	 * before the dialog opens, so "seguir" can go straight on from index 0. Callers first check
	 * that a next level exists.
	 */
	private void finNivel(boolean ganaSegundos){
		// Marks the pause so that onPause and onBackPressed do not set es_fin while the dialog is
		// open.
		esta_pausado = true;
		nivel++;
		index = 0;
		aciertos_nivel = 0;
		preguntas = niveles.get(nivel).getPreguntasNivel();
		claves = preguntas.keySet().toArray(new Integer[preguntas.size()]);
		Utils.shuffleArray(claves);

		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_pause);
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = d.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		CircularProgressBar pAciertos = (CircularProgressBar) d.findViewById(R.id.progresoAciertos);
		CircularProgressBar pFallos = (CircularProgressBar) d.findViewById(R.id.progresoFallos);
		CircularProgressBar pSegundos = (CircularProgressBar) d.findViewById(R.id.progresoSegundos);

		pAciertos.setTf(tf1);
		pFallos.setTf(tf1);
		pSegundos.setTf(tf1);

		pAciertos.setTitle(""+aciertos);
		pAciertos.setSubTitle(getString(R.string.aciertos));
		pFallos.setTitle(""+fallos);
		pFallos.setSubTitle(getString(R.string.fallos));
		pSegundos.setTitle(""+(tiempo/1000));
		pSegundos.setSubTitle(getString(R.string.segundos));

		int total = aciertos + fallos;

		// The seconds ring uses tenths of a second, the same scale as the progress bar.
		pSegundos.animateProgressTo(0, tiempo/100, null);
		// With 7 hits and 3 misses the rings show 70 and 30; if both are 0, the float division
		// gives NaN and the int cast turns it into 0.
		pFallos.animateProgressTo(0, (int)(((float)fallos/total)*100), null);
		pAciertos.animateProgressTo(0, (int)(((float)aciertos/total)*100), null);

		TextView restart = (TextView) d.findViewById(R.id.restart);
		TextView seguir = (TextView) d.findViewById(R.id.seguir);
		TextView menu = (TextView) d.findViewById(R.id.menu);
		menu.setTypeface(fa);
		restart.setTypeface(fa);
		seguir.setTypeface(tf1);

		TextView puntos = (TextView) d.findViewById(R.id.puntos);
		TextView textoPuntos = (TextView) d.findViewById(R.id.textoPuntos);
		puntos.setTypeface(tf1);
		textoPuntos.setTypeface(tf1);
		puntos.setText("" + puntosTotal);

		TextView tvnivel = (TextView) d.findViewById(R.id.nivel);
		tvnivel.setTypeface(tf1);
		// Shows the name of the level just entered, so there must be at least as many names as
		// levels.
		tvnivel.setText(array_nombres_niveles.get(nivel));
		if(ganaSegundos){
			TextView segundosGanados = (TextView) d.findViewById(R.id.segundosGanados);
			segundosGanados.setTypeface(tf1);
			segundosGanados.setText("+"+segundos_ganados_nivel+" segundos");
		}

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setMessage("¿Seguro que deseas salir de la partida?")
		               .setPositiveButton("Salir", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   dialog.dismiss();
		                	   d.dismiss();
		                	   onBackPressed();
		                   }
		               })
		               .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                       // User cancelled the dialog
		                	   dialog.dismiss();
		                   }
		               });
		        builder.create();
		        builder.show();
			}
		});
		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setMessage("¿Seguro que deseas reiniciar la partida?")
		               .setPositiveButton("Reiniciar", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   cancelarTemporizador();
		                	   dialog.dismiss();
		                	   d.dismiss();
		                	   Intent intent = new Intent(context, GameActivity.class);
							   startActivity(intent);
							   finish();
		                   }
		               })
		               .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                       // User cancelled the dialog
		                	   dialog.dismiss();
		                   }
		               });
		        builder.create();
		        builder.show();
			}
		});
		seguir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setTimer does nothing while cancelado is true, so the flag is cleared first; the
				// timer restarts one second after the new question.
				cancelado = false;
				esta_pausado = false;
				d.dismiss();
				siguientePregunta();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						setTimer();
					}
				}, 1000);
			}
		});

		d.show();

	}

	/**
	 * Removes any pending tick; the flag also stops a tick already running from posting itself
	 * again.
	 */
	private void cancelarTemporizador(){
		cancelado = true;
		handler.removeCallbacks(runnable);
	}

	/**
	 * Ends the game: stops the timer, blocks further taps, counts one more game (used by the ad
	 * interval), saves, shows a loaded ad, sends four analytics events and opens the end dialog.
	 */
	private void finJuego(String mensaje){
		cancelarTemporizador();
		es_fin = true;
		mGameProgress.setNum_partidas(mGameProgress.getNum_partidas()+1);
		try{gameEdit.putString("progreso", ObjectSerializer.serialize(mGameProgress));gameEdit.commit();}catch(Exception e){}
		
		displayInterstitial();
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("niveles","nivel_alcanzado","nivel_" + (nivel+1),null).build());
		easyTracker.send(MapBuilder.createEvent("niveles","aciertos",aciertos+"_aciertos",null).build());
		easyTracker.send(MapBuilder.createEvent("niveles","fallos",fallos+"_fallos",null).build());
		easyTracker.send(MapBuilder.createEvent("niveles","preguntas_respondidas",(aciertos+fallos)+"_preguntas",null).build());
		
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_fin);
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = d.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		// An empty message keeps whatever text the dialog layout already has.
		if(!mensaje.equals("")){
			TextView tvMensaje = (TextView) d.findViewById(R.id.mensaje);
			tvMensaje.setText(mensaje);
			tvMensaje.setTypeface(tf1);
		}

		CircularProgressBar pAciertos = (CircularProgressBar) d.findViewById(R.id.progresoAciertos);
		CircularProgressBar pFallos = (CircularProgressBar) d.findViewById(R.id.progresoFallos);

		pAciertos.setTf(tf1);
		pFallos.setTf(tf1);

		pAciertos.setTitle(""+aciertos);
		pAciertos.setSubTitle(getString(R.string.aciertos));
		pFallos.setTitle(""+fallos);
		pFallos.setSubTitle(getString(R.string.fallos));

		int total = aciertos + fallos;

		pFallos.animateProgressTo(0, (int)(((float)fallos/total)*100), null);
		pAciertos.animateProgressTo(0, (int)(((float)aciertos/total)*100), null);

		TextView restart = (TextView) d.findViewById(R.id.restart);
		TextView retar = (TextView) d.findViewById(R.id.retar);
		TextView valorar = (TextView) d.findViewById(R.id.valorar);
		TextView menu = (TextView) d.findViewById(R.id.menu);
		valorar.setTypeface(fa);
		restart.setTypeface(fa);
		retar.setTypeface(tf1);
		menu.setTypeface(fa);

		TextView puntos = (TextView) d.findViewById(R.id.puntos);
		TextView textoPuntos = (TextView) d.findViewById(R.id.textoPuntos);
		puntos.setTypeface(tf1);
		textoPuntos.setTypeface(tf1);
		puntos.setText("" + puntosTotal);

		// Restarting opens a fresh GameActivity and finishes this one, so every game field starts
		// over.
		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelarTemporizador();
				d.dismiss();
				Intent intent = new Intent(context, GameActivity.class);
				startActivity(intent);
				finish();
			}
		});

		retar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareBody = "He conseguido "+puntosTotal+" puntos en " + getString(R.string.app_name) + ". ¡Supérame si puedes! http://play.google.com/store/apps/details?id=" + getPackageName();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Compartir"));
			}
		});

		valorar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());

				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				// The market link opens the store app; if no app handles it, the store web page is
				// opened instead.
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				onBackPressed();
			}
		});

		d.show();
	}

	/**
	 * Plays the scale-up animation on the "+N" badge; the badge is cleared 500 ms after the
	 * animation ends. Failures are only logged.
	 */
	private void animateTime(){
		try{
			Animation a = AnimationUtils.loadAnimation(this, R.anim.scale_up);
			a.reset();
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					plus.setBackgroundResource(R.drawable.circle_white_green_stroke);
					plus.setText("+" + segundos_ganados_nivel);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							plus.setBackgroundResource(0);
							plus.setText("");
						}
					}, 500);
				}
			});
			plus.clearAnimation();
			plus.startAnimation(a);
		}catch(Exception e){
			Log.e("Quiz30", Log.getStackTraceString(e));
		}

	}

	/**
	 * Seconds are truncated, so 29900 ms shows as 29.
	 */
	private void actualizarTiempo(){
		time.setText(" " + (tiempo/1000) + "\"");
		barraProgreso.setProgress(tiempo/100);
	}

	private void timerTick(){
		if(!cancelado){
			tiempo -= 100;
			// Vibrates at 3000, 2000, 1000 and 0 ms remaining.
			if(tiempo<=3000 && tiempo%1000==0){
				vib.vibrate(50);
			}
			actualizarTiempo();
			if(tiempo==0){
				finJuego("");
			}
		}else{
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Runs one tick and posts itself again 100 ms later until cancelado is set.
	 */
	private Runnable runnable = new Runnable(){
		public void run() {
			timerTick();
			if(!cancelado){
				handler.postDelayed(this, 100);
			}
		}
	};

	private void setTimer(){
		if(!cancelado){
			// Removing first keeps only one tick chain running, so repeated calls do not speed up
			// the countdown.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 100);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen outside the level dialog ends answering; onResume does not restart
		// the countdown.
		if(!esta_pausado){
			es_fin = true;
		}
		cancelarTemporizador();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	@Override
    public void onBackPressed() {
		// Stops the game the same way onPause does, then returns to MainActivity.
		if(!esta_pausado){
			es_fin = true;
		}
		cancelarTemporizador();
        Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);
		finish();
    }
	
	private void displayInterstitial() {
	    // interstitial is only created when the ad interval matched in onCreate, and it is shown
	    // only if it has finished loading.
	    if (interstitial != null && interstitial.isLoaded()) {
	    	interstitial.show();
	    }
	}
}
