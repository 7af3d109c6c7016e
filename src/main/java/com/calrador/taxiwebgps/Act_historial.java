package com.calrador.taxiwebgps;

import android.app.Activity;

// Pantalla que ActMenu abre; ActMenu no llama nada de ella
public class Act_historial extends Activity {
}
