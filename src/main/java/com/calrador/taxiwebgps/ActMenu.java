/*
 * Shows the signed-in user's taxi services and keeps them current by polling a SOAP web service.
 * The user's details come from the internal file "Ivancar", a comma-separated line whose field 0
 * is the "OK" session marker, field 1 the display name and field 2 the phone number used as the
 * key for every service call. Each service arrives as one comma-joined string in ArrayServicios,
 * and the inner adapter splits it again to draw a row. A background thread reports the time,
 * reloads the list and schedules itself again every three seconds until onDestroy sets destruido.
 */
package com.calrador.taxiwebgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrador.taxiwebgps.data.AdminSQLiteOpenHelper;
import com.calrador.taxiwebgps.data.WsConnection;
import com.calrador.taxiwebgps.view.MsgBox;
import com.calrador.taxiwebgpstaxisivancar.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class ActMenu extends Activity {

	Button makeCall; 
	private Intent intPedirTaxi = null;	
	private Intent intmenu	    = null;
	private TextView lblSinConexion = null;
	Button btnregistrarsemenu = null;
	Button btnSALIR =null;
	String [] ArrayServicios;
	ListView listaS;
	int cont=0;
	int contcargadelistas=0;
	TextView usuario = null;
	Intent callIntent;
	boolean variable = false;
	/**
	 * Holds only nulls; it exists so the ArrayAdapter has one slot per service, while the row text
	 * is read from ArrayServicios by position.
	 */
	servicios[] datos = null;
	/**
	 * Records the position of the last row whose cancellation was confirmed.
	 */
	static int posicionu =0;
	Handler mHandler = new Handler(); 
	/**
	 * Volatile because onDestroy sets it on the UI thread while the polling thread reads it after
	 * its sleep.
	 */
	volatile boolean destruido = false;
	
/**
 * Each call starts one new thread, and ejecutaraccion calls this again after reloading, so one
 * loop stays alive at a time. If the menu is destroyed during the sleep, that pass is skipped and
 * the loop ends.
 */
protected void serviciosm() {
		
		// Espera 3 segundos y luego refresca el estado del servicio en este hilo, mientras el menu exista
		Thread t = new Thread () {
	        public void run () {
	                try {
	                	
	                	sleep(3000);
	                	
	             } catch (Exception e) {
	                
	                e.printStackTrace();
	             }
	            // The runnable runs directly on this background thread, so the web service calls
	            // below stay off the UI thread.
	            if (!destruido) ejecutaraccion.run();
	            
	        }
		};
		
		t.start();
		
	}
		
		Runnable ejecutaraccion = new Runnable()
	    {
	        @Override
	        public void run() {
	        	
	        	// Index 2 is the phone number; if the file could not be read, consultarArchivo
	        	// returns "Error", which has only one field.
	        	String []informacion = (consultarArchivo("Ivancar").split(","));
			      Date fecha = new Date();
					
					// The deprecated Date getters need the offsets shown, month counted from 0 and
					// year from 1900. No field is zero-padded, so a minute of 7 prints as "7".
					String hora = fecha.getDate()+ "/" + (fecha.getMonth()+1)+ "/" + (fecha.getYear()+1900)+" "+
								+fecha.getHours()+ ":" + fecha.getMinutes()+ ":" + fecha.getSeconds();
				
				try {
					String err = WsConnection.InvokePrimitiveMethod2Parametro("EstadoServicio", "HoraReporte",hora, "Celular", informacion[2]);
					
					// Both replies reload and reschedule. Only an exception from the call stops
					// the polling loop, because then serviciosm is not reached.
					if(err.equals("Ok")){
						cargelistas();
						serviciosm();
					}else{
						cargelistas();
						serviciosm();
					}
				} catch (Exception e1) {
					
					e1.printStackTrace();
				}	
	        }
	    };
	
	View.OnClickListener btnSolicitarTaxi_Click = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			try {	
				 			
				// A file whose first field is "OK" means a saved session, which goes straight to
				// the map; anything else sends the user to login.
				String informacion= (consultarArchivo("Ivancar"));
				String [] centinela = informacion.split(",");
				String centinelachip = centinela[0];
				//comparar centinela
				if(centinelachip.equals("OK")){
					intPedirTaxi = new Intent(ActMenu.this, ActMapa.class);
				
					
				}else{
					intPedirTaxi = new Intent(ActMenu.this, ActLogin.class);
				
				
				}
				try {
					// When the menu was opened without extras, bun is null and the inner catch
					// skips copying the login values.
					Bundle bun = getIntent().getExtras();
					if(bun.getString("vallog").equals("OK")){
					String vaLogin1 = bun.getString("vallog");
					String usuarioL = bun.getString("usuarioLOG");
					
					
					intPedirTaxi.putExtra("vallog", vaLogin1);
					intPedirTaxi.putExtra("usuarioLOG", usuarioL);
					}
				
				} catch (Exception e) {
					e.printStackTrace();				
				}
				
				
				startActivityForResult(intPedirTaxi, 0);
				// The menu finishes right after launching, so the next screen replaces it.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				MsgBox.Show("Problemas al cargar la lista de servicios", ActMenu.this);
				
			}
		}			
	};	
	
	/**
	 * Fetches services on the calling thread, which is the polling thread, and posts only the view
	 * update to the UI thread, because views may only be touched there.
	 */
	public void cargelistas(){
		final String [] consulta =  Consultarservicio(consultarArchivo("Ivancar").split(",")[2]);
		
	runOnUiThread(new Runnable() { public void run() {
		ArrayServicios = consulta;
	try {
			// If Consultarservicio failed it returned null, and this throws into the catch,
			// leaving the previous list on screen.
			int c =  ArrayServicios.length;
			datos= new servicios[c];
			listaS = findViewById(R.id.listServicio);
			Adaptertitulos adapterLS = new Adaptertitulos(ActMenu.this);
			listaS.setAdapter(adapterLS);
			
		     
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Counts completed reload passes.
		cont++;
	}});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_menu);
		
		// Allows network calls on the main thread, which the first load below and the adapter's
		// confirmarservicio calls make.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);   		
		 try {
			 
			 
			 //servicios
			 serviciosm();
			 
				listaS = findViewById(R.id.listServicio);
             ArrayServicios =  Consultarservicio(consultarArchivo("Ivancar").split(",")[2]);
				int c =  ArrayServicios.length;
				datos= new servicios[c];
				Adaptertitulos adapterLS = new Adaptertitulos(this);
				listaS.setAdapter(adapterLS);
				
			     
			} catch (Exception e) {
				e.printStackTrace();
			}
		    		 
		 try {
			 listaS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {		
						new AlertDialog.Builder(ActMenu.this)
				        .setIcon(R.drawable.ic_launcher)
				        .setTitle("RUTAVERDE")
						.setMessage("Desea cancelar el servicio?")
							
				        .setNegativeButton(android.R.string.cancel, null)
							
				        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				        	
				        	// Field 0 of the stored service string is the service id sent to
				        	// ServicioCancelado.
				        	String [] varSeparadas = ArrayServicios[position].split(",");
				        	
				        	posicionu = position;
				        	 String []informacion = (consultarArchivo("Ivancar").split(","));
								try {
									
									cancelarservicio(varSeparadas[0], informacion[2] );
								} catch (Exception e) {
									// The list is reloaded only when cancelling throws; otherwise
									// the next polling pass shows the new state.
									cargelistas();	
									e.printStackTrace();
								}
				                              
				                  }
				                  }).show();
					}						   	
			    });   
			} catch (Exception e1) {
				 e1.printStackTrace();
			}	 
			 	 
		//extraer nombre del usuario
		String []informacion = null;
		
		//Agregar informacion al boton perfil
		usuario = findViewById(R.id.Usuarioperfil);
		
		try {	
		    // A missing file gives "Error", so the greeting falls back to "Bienvenido".
		    informacion = (consultarArchivo("Ivancar").split(","));
		    String centinel = informacion[0];
		    
		    if(centinel.equals("OK")){
		    	
		    	usuario.setText(informacion[1]);
		    
		    }else{
		    	usuario = findViewById(R.id.Usuarioperfil);
		    	usuario.setText("Bienvenido");
		    	
		    	
		    }
		   
		    
		} catch (Exception e) {
			e.printStackTrace();
		} 
	
		
		
		Button btnSolicitarTaxi = findViewById(R.id.btnSolicitarTaxiMenu);
		btnSolicitarTaxi.setOnClickListener(btnSolicitarTaxi_Click);

					 			
		}

	
	

/**
 * Inner class so getView can read ArrayServicios, datos and contcargadelistas from the activity.
 */
class Adaptertitulos extends ArrayAdapter<servicios>{
	
	Activity context;
	
	public Adaptertitulos(Activity context){
		// The count comes from datos, so the list has exactly as many rows as services.
		super(context, R.layout.li_servicio,datos);
		this.context= context;
	}
		
	@Override
	public View getView(int posicion, View view, ViewGroup parent) {		
				
		
		LayoutInflater inflater = context.getLayoutInflater();
		// A fresh row is inflated on every call instead of reusing the recycled view.
		View item = inflater.inflate(R.layout.li_servicio, null);
		
		 TextView idservicio = item.findViewById(R.id.lblIdservicio);			
	    TextView direccion = item.findViewById(R.id.lblDireccionLi);
		 TextView buscar = item.findViewById(R.id.lblEstadoLi);
		 TextView placa = item.findViewById(R.id.lblPlacaLi);
		 TextView NoMovil = item.findViewById(R.id.textView1);
		 TextView usuario = item.findViewById(R.id.lblNombrePasajeroLi);
		 TextView tiempodellegada = item.findViewById(R.id.lblTiempodellegada);
		 
		 try {
			
			 int total = ArrayServicios.length;
				
				for(int i=0;i<total;i++){	
			
			    // Fields by index follow the order built in Consultarservicio: id, address,
			    // status, plate, name, entry time, pista, availability and arrival time.
			    String [] varSeparadas = ArrayServicios[posicion].split(",");
			    String ArrIdservicio = varSeparadas[0];
			    String ArrDireccion= varSeparadas[1];
			    String Arrbuscar = varSeparadas[2];	
			    String Arrplaca = varSeparadas[3];
			    String Arrusuario= varSeparadas[4];
			    String Arrfecha= varSeparadas[5];
			    String Arrpista= varSeparadas[6];
			    String ArrDisponibilidad= varSeparadas[7];
			    String ArrTiempollegada=varSeparadas[8];
			    String buscando= "Buscando";  
			    String sqlplaca= Arrplaca;
			    // Status codes: "4" cancelled, "0" or "1" waiting, "2" searching for a car, "3"
			    // car on its way.
			    if(varSeparadas[2].equals("4")){
		    		buscar.setText("Servicio Cancelado");
			    }else{
			    
			    if(Arrbuscar.equals("0")||Arrbuscar.equals("1")){
			    	buscando= "En espera del servicio";
			    	idservicio.setText("");
			  	    }else{
			    if(Arrbuscar.equals("2")){
			  	    buscando= "Buscando Movil";
			    	idservicio.setText("");
			    }
			    	
			    // contcargadelistas becomes 1 once the dialog is shown, and nothing in this class
			    // resets it, so the confirm prompt appears once per activity instance even though
			    // the list is redrawn every three seconds.
			    if(ArrDisponibilidad.equals("True")&& Arrbuscar.equals("2")&&contcargadelistas==0){
			    	
			    	new AlertDialog.Builder(ActMenu.this)
			        .setIcon(R.drawable.ic_launcher)
			        .setTitle("RUTAVERDE")
					.setMessage("Desea confirmar el servicio?")
						
			        .setNegativeButton(android.R.string.cancel, null)
						
			        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
							
			        	// Creamos el Objeto de la clase
			    		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(ActMenu.this, "Historialivancar", null, 1);										
			    		//Aqui abrimos la BD en modo escritura
			    		SQLiteDatabase bd = admin.getWritableDatabase();	
			    		
			    		// Throws NumberFormatException if the service id is not numeric; the
			    		// history row is then not saved.
			    		int id = Integer.parseInt(ArrIdservicio);
			    		
			    		//establecemos los campos y  los valores que se van a guardar en la tabla
			    		
			    		ContentValues registro = new ContentValues();
				    	registro.put("Id", id);
			    		registro.put("Placa", sqlplaca);
			    		registro.put("Direccion", ArrDireccion);
			    		registro.put("Fecha", Arrfecha);
			    		registro.put("Pista", Arrpista);	    		
			    		
			    		//insertamos los datos
			    	    bd.insert("Historialivancar", null, registro);
			    	    bd.close();
			    	    
			    	    Toast.makeText(ActMenu.this, "Se guardo en historial", Toast.LENGTH_SHORT).show();
			    	    try {
			    	    	
			    	    	
			    	    	String []informacion = (consultarArchivo("Ivancar").split(","));
			    	    	confirmarservicio(ArrIdservicio, informacion[2] );
							
								// Takes the characters at indexes 8 and 9 of the phone number: for
								// "3001234567" the label shows "56". A number shorter than 10
								// characters throws here.
								String codigo = informacion[2].substring(8, 10);
								
								idservicio.setText(codigo);
								NoMovil.setText("Movil ");
							
							
						} catch (Exception e) {
						e.printStackTrace();					}
			                              
			                  }
			                  }).show();
			    	contcargadelistas=1;
			    	
			    }
                // Availability "False" combined with the "No " label makes the row read "No
                // Movil" in the plate slot.
                if(ArrDisponibilidad.equals("False")){
			    	buscando= "No Hay Movil";
			    	NoMovil.setText("No ");
			    	Arrplaca=" Movil";}
			    
			    // Every time a row with status "3" is drawn, ServicioConfirmado is called again
			    // with the stored phone number.
			    if(Arrbuscar.equals("3")){
			    	buscando= "Movil en camino";
			    	String archivoinformacion=consultarArchivo("Ivancar");
			    	String []informacion = archivoinformacion.split(",");
			    	
					confirmarservicio(ArrIdservicio, informacion[2] );
						
						String codigo = informacion[2].substring(8, 10);
						
						idservicio.setText(codigo);
						
						tiempodellegada.setText(ArrTiempollegada+" minutos");
			    	
			    }
			    }
			    
			    direccion.setText(ArrDireccion);
				buscar.setText(buscando);
				// When the service sends "anyType{}" in place of a value, the label shows a
				// generic word instead.
				if(Arrplaca.equals("anyType{}")){
					Arrplaca ="Placa";
				}
			    placa.setText(Arrplaca);			
			    usuario.setText(Arrusuario);
			    if(ArrTiempollegada.equals("anyType{}")){
			    	ArrTiempollegada =" Tiempo";
			    }
			    tiempodellegada.setText(ArrTiempollegada);
			    
			    }
			}
		}
			catch (Exception e) {
			e.printStackTrace();
		}
		return(item);
	   }
	
}

/**
 * Only the reply "Fail" or an exception counts as failure; any other reply shows the toast and
 * returns true.
 */
public boolean cancelarservicio(String idservicio, String celular ){
	try {
		String err = WsConnection.InvokePrimitiveMethod2Parametro("ServicioCancelado", "idServicio" ,idservicio,
				"Celular" ,celular );
		
		// Any reply other than "Fail" falls through to the success toast.
		if (err.equals("Fail")) {
			return false;
		}
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	Toast.makeText(getApplicationContext(), "Tu servicio se ha cancelado", Toast.LENGTH_LONG).show();
	return true;
	
}
/**
 * Returns false with a toast only for the reply "False", and false without a toast on an
 * exception; every other reply counts as confirmed.
 */
public boolean confirmarservicio(String idservicio, String celular ){
	try {
		String err = WsConnection.InvokePrimitiveMethod2Parametro("ServicioConfirmado", "idServicio" ,idservicio,
				"Celular" ,celular );
		
		if (err.equals("False")) {
			Toast.makeText(getApplicationContext(), "No hay Movil asignado", Toast.LENGTH_SHORT).show();
			return false;
		}
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	
	
	return true;
	
}





private void call(){
    try { 
        // ACTION_CALL dials immediately instead of opening the dialer, which needs the phone-call
        // permission at run time.
        callIntent = new Intent(Intent.ACTION_CALL); 
        callIntent.setData(Uri.parse("tel:5550100"));
        startActivity(callIntent);
    } catch (ActivityNotFoundException activityException) { 
         Log.e("dialing-example", "Call failed", activityException);
    }
}


/**
 * Returns one comma-joined string per SOAP child, or null if the call or any property lookup
 * fails. A value containing a comma would shift the fields the adapter reads by index.
 */
public String [] Consultarservicio(String celular){

	String [] ss =null;
	try {
		
		SoapObject resultadoservicio = WsConnection.InvokeObjectMethod1Parametro("Consultarservicio", "celular",celular);
				
		String infServicio="";
		
		ArrayList<String> Arrayservicios = new ArrayList<String>();
		int registros = resultadoservicio.getPropertyCount();
		// Sized from the property count, so the unused ArrayList above never holds data.
		ss = new String[resultadoservicio.getPropertyCount()];
		
		for (int i = 0; i < registros; i++) {
			
			 SoapObject cb = (SoapObject) resultadoservicio.getProperty(i);
			     
			     String idServCW= cb.getProperty("ID_ServCW").toString();
			     
			     String direccion = cb.getProperty("Direccion").toString();
			     
			     String estadoservicio = cb.getProperty("EstadoServicio").toString();
			     
			     String placa = cb.getProperty("Placa").toString();
			     
			     String nombre = cb.getProperty("Nombre").toString();
			     
			     String horaentrada = cb.getProperty("HoraEntrada").toString();
			     
			     String pista = cb.getProperty("Pista").toString();
			     
			     String disponibilidad = cb.getProperty("Disponibilidad").toString();
			     
			     String tiempomovil = cb.getProperty("Tiempo").toString();
			    
			     
			    
			     infServicio=idServCW + "," + direccion + "," + estadoservicio + "," + placa +"," + nombre + "," +
			 
			          horaentrada + "," + pista +","+  disponibilidad + ","+
			          tiempomovil;
			     
			     ss[i]= infServicio;
					
		}
	} catch (Exception e) {
	
		e.printStackTrace();
		// Discards any partly filled array, so callers see either a complete result or null.
		ss = null;
			}
	return ss;
}




@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.act_menu, menu);
	return true;
}

/**
 * Existence is tested by opening and closing a stream; FileNotFoundException is an IOException, so
 * a missing file gives false.
 */
protected boolean existeArchivo(String NombreArchivo) {
	boolean existe=true;
	//Se obtiene la ruta a la memoria interna de la aplicacion
    File carpeta = getFilesDir();
    
    //Se obtiene la ruta absoluta al archivo
    File file = new File(carpeta.getAbsolutePath(), NombreArchivo);
    
    try {
        new FileInputStream(file).close();
        
    } catch (IOException ex) {
      existe = false;
    }
    
    return existe;
	}
	
	/**
	 * Lines are joined with no separator, so the file's content reads as one comma-separated
	 * record. Any read failure returns the literal "Error" instead of throwing.
	 */
	protected String consultarArchivo(String InfoArchivo){
		
		String inf="";
		
		//Se obtiene la ruta a la memoria interna de la aplicacion
	    File carpeta = getFilesDir();
	    
	    //Se obtiene la ruta absoluta al archivo
	    File file = new File(carpeta.getAbsolutePath(), InfoArchivo);

	    try {
			//se crea el flujo de entrada del contenido del archivo
			FileInputStream fin = new FileInputStream(file);
			InputStreamReader archivo = new InputStreamReader(fin);
			BufferedReader br = new BufferedReader(archivo);
			
			String linea = br.readLine();
			
			while (linea != null) {
				inf += linea;
				linea = br.readLine();
			}
			
		    br.close();
		    archivo.close();
	    }
		    catch(IOException e){
	    	inf = "Error";
	    }
	    
	    return inf;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    boolean handled = false;
	    // Returning true for Back stops the default handling, so the activity closes only through
	    // the dialog's OK.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	new AlertDialog.Builder(this)
	        .setIcon(R.drawable.ic_launcher)
	        .setTitle("RUTAVERDE")
			.setMessage("Desea salir?")
				
	        .setNegativeButton(android.R.string.cancel, null)
				
	        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
				    
			finish();
		                  }
		                  }).show();
	    handled = true;
	  }
	  else{
			handled = super.onKeyDown(keyCode, event);
		  }
	  return handled;
	}
	
	/**
	 * Does nothing unless a session is open. Logging out overwrites the file with its own name, so
	 * field 0 is no longer "OK" and every check on the marker now sees no session.
	 */
	public void salir(View view){
		
	    String []us = (consultarArchivo("Ivancar").split(","));
		
		String centinelachip = us[0];
		
		if(centinelachip.equals("OK")){
			
			//Guardar nuevo centinela
			String nomarchivo="Ivancar";
			try
		    {
		        //Se obtiene la ruta a la memoria interna de la aplicacion
		        File carpeta = getFilesDir();
		        //Se obtiene la ruta asignada al archivo
		        File file = new File(carpeta.getAbsolutePath(), nomarchivo);
		        //Se crea el flujo de salida
		        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file));
		        //Se sobrescribe el archivo con su nombre, cerrando la sesion
		        osw.write(nomarchivo);
		        //Se guardan los cambios
		        osw.flush();
		        //Se cierra el flujo de salida
		        osw.close();
				Toast.makeText(this,"Sesion Cerrada", Toast.LENGTH_LONG).show();
				// Opens the logged-out menu and finishes this one so Back cannot return to the
				// user's list.
				Intent inten=new Intent(this,Act_Menu_LS.class);
				startActivity(inten);
				finish();
		       }catch (IOException ex){
		    	   MsgBox.Show("No se pudo cerrar la sesion", this);
		       }
		}
	}
	
	public void btnperfil(View view){
	
		Intent inten=new Intent(this,Act_perfil.class);
		startActivity(inten);
		finish();
	}
		
	public void btnhistorial(View view){
		
		Intent inten=new Intent(this,Act_historial.class);
		startActivity(inten);
		finish();
	}	
	
	/**
	 * Button click handler that delegates to the private dialing method.
	 */
	public void call(View view){
		
		call();
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after the super call; a polling thread still in its three-second sleep sees it on
		// waking and stops the loop.
		destruido = true;
	}



	}
