/*
 * Static helpers used across the app. They hash text to hex, measure the screen, copy streams,
 * split file names, build date and time strings, format numbers, edit bitmaps and create folders
 * under the app's external files directory. A block of setters and getters handles the rally,
 * participant and server settings: the setters write through MainActivity.yo.guardaConfiguracion,
 * and the getters read the default SharedPreferences under the same keys, with defaults for
 * missing keys. A2020 is the time origin that Track.insertPK subtracts from fix times, and
 * dameFecha plus creaDirectorios build the track database path. No helper keeps state between
 * calls; the static calendario is replaced on each use.
 */
package es.valmera.alertlt;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Util
{
    /**
     * Reassigned by dameDate, dameFecha, dameHora and dameHora2 before every read, so no value
     * carries over from one call to the next.
     */
    private static Calendar calendario;
    public static final boolean bPDFroadbook=true;
    public static final boolean bChatarras=false;

	/**
	 * Runs MessageDigest "MD5" over the UTF-8 bytes of s and returns the 16-byte digest as 32
	 * lowercase hex characters via bytesToHex; Track.SetClaveDesbloqueo stores this string in the
	 * meta table.
	 */
	public static String sha256_hash(String s)
	{
		try
		{
			String hash;
			// Obtener la instancia MessageDigest para MD5
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Calcular el hash
			byte[] hashInBytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
			// Devolver el valor Hash en Hexadecimal
			hash = bytesToHex(hashInBytes);
			return hash;
		}
		catch (NoSuchAlgorithmException mse)
		{
			// Wraps the checked exception so callers need no try block; the named algorithm is one
			// the Java platform must provide.
			throw new RuntimeException(mse);
		}
	}

	/**
	 * Writes two hex digits per byte, so the result is always twice as long as the input.
	 */
	private static String bytesToHex(byte[] bytes)
	{
		StringBuilder hexString = new StringBuilder(2 * bytes.length);
		for(int i = 0 ; i < bytes.length ; i++)
		{
			// The 0xff mask turns the signed byte into 0..255, so -1 becomes "ff" and not
			// "ffffffff".
			String hex = Integer.toHexString(0xff & bytes[i]);
			// Pads single digits so each byte keeps its width: 0x0A gives "a", which becomes "0a".
			if(hex.length() == 1)
			{
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}
	// Si miden lo suficiente se consideran tabletas
	public static boolean isTablet(Activity activity)
	{
		// Any diagonal of 7.5 inches or more counts as a tablet, so exactly 7.5 returns true.
		return !(Util.screenSize(activity)<7.5);
	}

	public static double screenSize(Activity activity) // Devuelve la pulgada aproximada de la pantalla
	{
		// Pixel size of the default display; the diagonal is then divided by densityDpi to turn
		// pixels into inches.
		Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		double width = point.x;
		double height = point.y;
		double diagonalPixels=Math.sqrt((width*width)+(height*height));
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double screenDensity=dm.densityDpi;
		// Example: 1080x1920 pixels gives a diagonal of about 2202.9 pixels, and at 480 dpi that
		// is about 4.59 inches.
		return diagonalPixels/screenDensity; // Da el tamaño de la diagonal de la pantalla, ejemplo: 4.5 pulgadas
	}

	// Copia en bloques hasta el final: available() y una sola lectura no tienen por qué dar
	// todo un fichero grande o comprimido.
	public static void copiaStream(InputStream in, OutputStream out) throws IOException
	{
		// Reads up to 4096 bytes per pass and writes only the n bytes read, stopping at -1;
		// neither stream is closed here.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
	}

	/**
	 * Example: "track.gps" gives "track". Names with a leading dot such as ".gps", or a trailing
	 * dot such as "a.", come back unchanged because i must be above 0 and below the last index.
	 */
	public static String quitaExtension(String fichero) // quita la extensión y el .
	{
		int i=fichero.lastIndexOf(".");
		if ((i>0)&&(i<(fichero.length()-1)))
		{
			return fichero.substring(0,i);
		}
		return fichero;
	}

	/**
	 * 50 × 365 × 86400 = 1,576,800,000 seconds. Track stores fix times as seconds since this
	 * origin, which keeps them in int range.
	 */
	public static final int A2020=1576800000; // 50 años de 365 días desde 1970 (aprox. 2020)

	/**
	 * Both "<body>" and "</body" must be present. The +6 skips the opening tag, so only the inner
	 * content between the tags is returned.
	 */
	public static String HTMLBody(String ficheroin)
	{
		int i=ficheroin.indexOf("<body>")+6;
		int j=ficheroin.indexOf("</body");
		return ficheroin.substring(i,j);
	}

	public static String getVersionName(Context context) // Devuelve el nombre de la versión
	{
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String versionName;
		try {
			versionName = packageManager.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package is logged and reported as this text, so callers always get a
			// non-null string.
			versionName = "not available";
		}
		return versionName;
	}

	public static void setDORSAL(Context context,Integer vuelta)
	{
		// Integer settings are stored as their decimal text and parsed back by the matching
		// getters.
		MainActivity.yo.guardaConfiguracion("DORSAL", vuelta.toString());
	}
	public static void setRALLY(Context context,Integer vuelta)
	{
		MainActivity.yo.guardaConfiguracion("RALLY", vuelta.toString());
	}
	public static void setNOMBRERALLY(Context context,String cadena)
	{
		MainActivity.yo.guardaConfiguracion("NOMBRERALLY", cadena);
	}
	public static void setNOMBREBBDD(Context context,String cadena)
	{
		MainActivity.yo.guardaConfiguracion("NOMBREBBDD", cadena);
	}
	public static void setAltServer(Context context,String cadena)
	{
		MainActivity.yo.guardaConfiguracion("AltServer", cadena);
	}
	public static void setCATEGORIA(Context context,Integer vuelta)
	{
		MainActivity.yo.guardaConfiguracion("CATEGORIA", vuelta.toString());
	}
	public static void setUserID(Context context,Integer vuelta)
	{
		MainActivity.yo.guardaConfiguracion("UserID", vuelta.toString());
	}
	public static void setNOMBRE(Context context,String cadena)
	{
		MainActivity.yo.guardaConfiguracion("Nombre", cadena);
	}
	public static void setMAIL(Context context,String cadena)
	{
		MainActivity.yo.guardaConfiguracion("eMail", cadena);
	}
	public static void setUltimoT(Context context,Integer ultimoT)
	{
		// Stores the last saved track time, in seconds since A2020, as the getUltimoT counterpart.
		MainActivity.yo.guardaConfiguracion("UltimoT", ultimoT.toString()); // se guarda el ultimo tiempo del track posicionado
	}

	public static Integer getUltimoT(Context context)
	{
		// Defaults to "0" when unset. Stored text that is not an integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("UltimoT", "0")); // se guarda el ultimo tiempo del track posicionado
	}

    public static Integer getUserID(Context context)
	{
		String s= PreferenceManager.getDefaultSharedPreferences(context).getString("UserID", "").trim();
		// An empty or whitespace-only value means no user yet and maps to -1. Track puts this id
		// into the file name, so an unset user gives names ending in "_-1".
		if (s.equals("")) s="-1";

		return Integer.parseInt(s);
	}

	public static Integer getDORSAL(Context context)
	{
		String s= PreferenceManager.getDefaultSharedPreferences(context).getString("DORSAL", "").trim();
		// -99 marks an unset number. getRALLY and getCATEGORIA use the same default.
		if (s.equals("")) s="-99";
		return Integer.parseInt(s);
	}

	public static Integer getRALLY(Context context)
	{
		String s= PreferenceManager.getDefaultSharedPreferences(context).getString("RALLY", "").trim();
		if (s.equals("")) s="-99";
		return Integer.parseInt(s);
	}

	public static String getNOMBRERALLY(Context context)
	{
		String s= PreferenceManager.getDefaultSharedPreferences(context).getString("NOMBRERALLY", "").trim();
		return s;
	}
	public static String getNOMBREBBDD(Context context)
	{
		String s= PreferenceManager.getDefaultSharedPreferences(context).getString("NOMBREBBDD", "").trim();
		return s;
	}
    public static String getAltServer(Context context)
	{
		// The value is trimmed, so stray spaces around a typed server address are dropped.
		String s= PreferenceManager.getDefaultSharedPreferences(context).getString("AltServer", "http://rallyserver.example/").trim();
		return s;
	}

	public static Integer getCATEGORIA(Context context)
	{
		String s= PreferenceManager.getDefaultSharedPreferences(context).getString("CATEGORIA", "").trim();
		if (s.equals("")) s="-99";
		return Integer.parseInt(s);
	}

	public static String getNOMBRE(Context context)
	{
		// Returns a masked placeholder when no name has been stored; getMAIL does the same with a
		// mail-shaped placeholder.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("Nombre", "*******").trim();
	}
    public static String getMAIL(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString("eMail", "*******@*****.***").trim();
	}
	// Devuelve una fecha en UTC en formato ISO
	public static String dameDateTimeUTC(long tiempo_milisegundos)
	{
		// This local Calendar hides the static field and is fixed to UTC, so the device time zone
		// never shifts the output.
		Calendar calendario = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendario.setTimeInMillis(tiempo_milisegundos); // Para el formato UTC, se toma el tiempo tal cual
		int y = calendario.get(Calendar.YEAR);
		int m = calendario.get(Calendar.MONTH);
		int d = calendario.get(Calendar.DAY_OF_MONTH);
		int h = calendario.get(Calendar.HOUR_OF_DAY);
		int mi = calendario.get(Calendar.MINUTE);
		int s = calendario.get(Calendar.SECOND);

		// Calendar.MONTH is zero-based, hence m+1. Example: 0 ms gives
		// "<time>1970-01-01T00:00:00Z</time>".
		return String.format("<time>%04d-%02d-%02dT%02d:%02d:%02dZ</time>", y,m+1,d,h,mi,s);
	}

	public static Bitmap drawTextToBitmap(Bitmap gBitmap,String gText,int x,int y,int escala)
	{
		try
		{
			// A null config is replaced with ARGB_8888 so that copy() gets a usable format.
			Bitmap.Config bitmapConfig =  gBitmap.getConfig();
			// set default bitmap config if none
			if(bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			gBitmap = gBitmap.copy(bitmapConfig, true);

			// The canvas draws on the mutable copy, so the bitmap passed in is left unchanged.
			Canvas canvas = new Canvas(gBitmap);
			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The black set below replaces this white before anything is drawn, so the text comes
			// out black.
			paint.setColor(Color.rgb(255, 255, 255));
			// text size in pixels
			paint.setTextSize(escala * 12);

			// text color - black
			paint.setColor(Color.rgb(0, 0, 0));
			// draw text at the scaled position
            canvas.drawText(gText,x*escala, y*escala, paint);

			// Example: with escala 2, the text is 24 px and is placed at (2x, 2y). Any exception
			// along the way returns null.
			return gBitmap;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void AclaraBitmap(Bitmap bmp)
	{
		// Reads every pixel into one array, row by row, then writes it back in place; bmp must be
		// mutable for setPixels.
		int pixeles[] = new int[bmp.getHeight() * bmp.getWidth()];
		bmp.getPixels(pixeles, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		// Pasar a blanco todo lo que no sea negro o rojo
		for (int i = 0; i < bmp.getWidth()*bmp.getHeight(); i++)
		{
			int p = pixeles[i];
			int b = p & 0x000000FF;
			int g = (p & 0x0000FF00) >> 8;
			int r = (p & 0x00FF0000) >> 16;
			// Near-black means all channels are below 6. Red means red is above 200 while green
			// and blue are below 21. Only these pixels keep their colour and alpha.
			if (!((b < 6) && (g < 6) && (r < 6)) // no es negro
				&& !((b < 21) && (g < 21) && (r > 200))) // no es rojo
			{
				// Alpha 0 with white RGB, so filtered pixels become fully transparent.
				pixeles[i] = 0x00FFFFFF; // pasarlo a blanco transparente
			}
		}
		bmp.setPixels(pixeles, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
	}

	public static Bitmap EscalaBitmap(Bitmap bitmap, int newWidth)
	{
		Bitmap bitmapReturn=bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Fixed target ratio of height to width, about 0.678. Every result has this shape.
		float relacionFinal = (float)0.67777777;
		float relacionInicial=((float)height)/width;
		float error_relacion=relacionFinal-relacionInicial;

		// Only images wider than the target are cropped. Narrower ones are not, so the scaling
		// below stretches them to the fixed ratio.
		if (error_relacion>0.0004) // Si es más ancha que la relación final, se recorta por los lados
		{
			// Example: 1000x500 gives 1000 - 500/0.6778 ≈ 262 columns to drop, so 131 come off
			// each side, leaving 738 × 500.
			int xRestar=(int)((float)width-(((float)height)/relacionFinal));
			bitmapReturn=Bitmap.createBitmap(bitmapReturn,(int)(0.5*xRestar),0,width-2*(int)(0.5*xRestar),height);
		}

		// Uses the original width, so scaleWidth always equals newWidth whether or not a crop
		// happened.
		float divisor=(float)newWidth/(float)width;

		float scaleWidth = width*divisor;
		// Example: newWidth 600 gives 600 × 406, because 600 × 0.6778 ≈ 406.7 is truncated.
		bitmapReturn=Bitmap.createScaledBitmap(bitmapReturn,(int)scaleWidth,(int)(scaleWidth*relacionFinal),true);
		return(bitmapReturn);
	}

	public static String dameExt(String ficheroin)
	{
		int i=ficheroin.length()-1;
		// Scans back from the end to the last dot. With no dot, or a dot as the last character, it
		// returns "".
		while ((i>=0) && (ficheroin.charAt(i)!='.'))
		{
			i=i-1;
		}
		if ((i<0)||(i>=(ficheroin.length()-1))) return "";
		// Unlike quitaExtension, a leading dot counts here: ".GPS" gives "gps", lowercased.
		return ficheroin.substring(i+1).toLowerCase();
	}

	public static String dameDate(Location loc)
	{
		// Uses the device's local time zone, while dameTime2 formats in UTC, so near midnight the
		// date and time of one fix can refer to different days.
		calendario = Calendar.getInstance();
		calendario.setTimeInMillis(loc.getTime());
		int a = calendario.get(Calendar.YEAR);
		int m = calendario.get(Calendar.MONTH);
		int d = calendario.get(Calendar.DAY_OF_MONTH);
		// yyyyMMdd of the fix time, with the month shifted from zero-based.
		return String.format("%04d%02d%02d", a, m+1, d);
	}
	public static String dameTime2(Location loc)
	{
		Date gpsTime = new Date(loc.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return (sdf.format(gpsTime));
	}

	public static String doubleATexto(double valor,Integer numDecimales)
	{
		// Example: (3.14159, 2) builds "%1$.2f" and gives "3.14".
		String format="%1$."+numDecimales.toString()+"f";
		String cadTmp=String.format(format,valor);
		// Locales with a decimal comma are turned back to a dot; %f adds no grouping, so the only
		// comma is the decimal one.
		cadTmp=cadTmp.replace(',','.');
		return(cadTmp);
	}
	public static String doubleATexto(double valor,Integer numDecimalesPorEncimaPunto,Integer numDecimalesPorDebajoPunto)
	{
		// Total width is integer digits + decimals + 1 for the point. Example: (5.5, 3, 2) builds
		// "%1$06.2f" and gives "005.50"; a minus sign takes one of those places, giving "-05.50"
		// for -5.5.
		Integer ndd=numDecimalesPorEncimaPunto+numDecimalesPorDebajoPunto+1;
		String format="%1$0"+ndd.toString()+"."+numDecimalesPorDebajoPunto.toString()+"f";
		String cadTmp=String.format(format,valor);
		cadTmp=cadTmp.replace(',','.');
		return(cadTmp);
	}

	public static String dameFecha()
	{
		// Today's local date as yyyyMMdd. Track uses it as the start of each track file name.
		calendario = Calendar.getInstance();
		int a = calendario.get(Calendar.YEAR);
		int m = calendario.get(Calendar.MONTH);
		int d = calendario.get(Calendar.DAY_OF_MONTH);
		return String.format("%04d%02d%02d", a, m +1, d);
	}

    public static String dameHora()
	{
		String format;
		format= "%1$02d%2$02d%3$02d";
		// Local time as HHmmss with no separators; dameHora2 gives the same with colons.
		calendario = Calendar.getInstance();
		int h=calendario.get(Calendar.HOUR_OF_DAY);
		int m=calendario.get(Calendar.MINUTE);
		int s=calendario.get(Calendar.SECOND);
        String cadTmp=String.format(format, h, m, s);
		return(cadTmp);
	}

	public static String dameHora2()
	{
		String format;
		format= "%1$02d:%2$02d:%3$02d";
		calendario = Calendar.getInstance();
		int h=calendario.get(Calendar.HOUR_OF_DAY);
		int m=calendario.get(Calendar.MINUTE);
		int s=calendario.get(Calendar.SECOND);
		String cadTmp=String.format(format, h, m, s);
		return(cadTmp);
	}

	// Crea el directorio raíz de la aplicación
	public static File creaDirectorios(Context context) // Devuelve el nombre del directorio raíz donde guardar los elementos
	{
		File new_dir=null;
		try
		{
            // getExternalFilesDir returns null when shared storage is unavailable. The resulting
            // exception is caught, a toast is shown and null is returned.
            File base_dir= context.getExternalFilesDir(null);
            File dir= new File(base_dir.getAbsolutePath());
            dir.mkdir();
            new_dir=dir;
		}
		catch (Exception e)
        {
			Toast.makeText(context, "Error al crear el fichero", Toast.LENGTH_LONG).show();
		}
		return new_dir;
	}

	public static File creaDirectorios(Context context, String dir_nombre_1) // Crea el directorio de nombre_1 y devuelve un file
	{
		File new_dir_1=null;
		try
		{
            File base_dir = context.getExternalFilesDir(null);
            File base_dir_1= new File(base_dir.getAbsolutePath()+"/"+dir_nombre_1);

			// Creates only one level under the external files root. An existing folder is reused,
			// and Track places its ".gps" database inside the "Tracks" folder.
			if (!base_dir_1.exists())
			{
				base_dir_1.mkdir();
			}
			new_dir_1=base_dir_1;
		}
		catch (Exception e)
        {
            Toast.makeText(context, "Error al crear el fichero", Toast.LENGTH_LONG).show();
        }
		return new_dir_1;
	}

	public static File creaDirectorios(Context context, String dir_nombre_1, String dir_nombre_2) // Crea los directorios de nombres 1 y 2 y devuelve un file
	{
		File new_dir_2=null;
		try
		{
            File base_dir = context.getExternalFilesDir(null);
            File base_dir_1= new File(base_dir.getAbsolutePath()+"/"+dir_nombre_1);
			// File.mkdir makes only the last path element, so each parent is created before its
			// child. An existing folder just returns false and is still used.
			base_dir_1.mkdir(); // Se crea el directorio de nombre 1
            File base_dir_2=new File(base_dir_1.getAbsolutePath()+"/"+dir_nombre_2);
			base_dir_2.mkdir(); // Se crea el directorio de nombre 2
			new_dir_2=base_dir_2;
		}
		catch (Exception e)
        {
            Toast.makeText(context, "Error al crear el fichero", Toast.LENGTH_LONG).show();
        }
		return new_dir_2;
	}

	/**
	 * Same chain as the two-level version, one level deeper. On any exception a toast is shown and
	 * null is returned.
	 */
	public static File creaDirectorios(Context context, String dir_nombre_1, String dir_nombre_2, String dir_nombre_3) // Crea los directorios de nombres 1,2,3 y devuelve un file
	{
		 File new_dir_3=null;
		 try
         {
            File base_dir = context.getExternalFilesDir(null);
            File base_dir_1= new File(base_dir.getAbsolutePath()+"/"+dir_nombre_1);

             base_dir_1.mkdir(); // Se crea el directorio de nombre 1

             File base_dir_2=new File(base_dir_1.getAbsolutePath()+"/"+dir_nombre_2);
             base_dir_2.mkdir(); // Se crea el directorio de nombre 2

             File base_dir_3=new File(base_dir_2.getAbsolutePath()+"/"+dir_nombre_3);
             base_dir_3.mkdir(); // Se crea el directorio de nombre 3

             new_dir_3=base_dir_3;
         }
		 catch (Exception e)
         {
             Toast.makeText(context, "Error al crear el fichero", Toast.LENGTH_LONG).show();
         }
        return new_dir_3;
	}

}
