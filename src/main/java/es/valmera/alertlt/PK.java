/*
 * Holds one point's data as public fields: text, a picture and a notes image as encoded bytes,
 * integer coordinates, speed, time, heading and counters, with -99 meaning unset. The constructor
 * fills both images with 360x244 white defaults, and toString turns the fields that are set into
 * lines of text.
 */
package es.valmera.alertlt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public class PK {
	public String texto = "";
	public byte[] image=null;
	public byte[] notes=null;
	public  int x=-99,y=-99,v=1,vmax=-99;
	public int open=-99;
	public int clear=-99;
	public int fuel=0;
	public int danger=0;
	public int tramo=1;
	public int pk =0;
	public String tipo = "menos";
	public int rumbo =-99;
	public int hora=-99, minuto=00;
	public PK(){
		super();
		// The picture default carries a drawn mark; the notes default is plain white.
		image=setImageNew(true);
		notes=setImageNew(false);
		x=-99;
		y=-99;
		// Overrides the field initializer, so a new PK has v 0.
		v=0;
		vmax=-99;
		tipo="menos";
		open=-99;
		clear=-99;
		fuel=0;
		danger=0;
	}

	/**
	 * Draws a 4-pixel black line from the centre (180, 122) 40 pixels right and down to (220,
	 * 162), ends it with a dot of radius 8, and encodes the result as JPEG at quality 100.
	 */
	private byte[] setImageNew(boolean bHayPunto){
		Bitmap myBitmap = Bitmap.createBitmap(360, 244, Bitmap.Config.ARGB_8888);
		myBitmap.eraseColor(Color.WHITE);
		if(bHayPunto){
			Canvas canvas = new Canvas(myBitmap);
			float y = 122;
			float y_z = 40;
			float x_c =  180;
			float r = 8;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(0, 0, 0));
			paint.setStrokeWidth(4);
			canvas.drawLine(x_c, y, x_c + y_z, y + y_z, paint);
			canvas.drawCircle(x_c + y_z, y + y_z, r, paint);
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}
	public void setImage(Bitmap myBitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Stored as PNG while the defaults are JPEG; decoding reads either format.
		myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		image=stream.toByteArray();
	}
	public void setNotes(Bitmap myBitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		notes=stream.toByteArray();
	}
	public Bitmap getImage(){
		return getImage(360,244);
	}
	public Bitmap getNotes(){
		return getNotes(360,244);
	}
	public Bitmap getImage(int ancho,int alto){
		Bitmap myBitmap;
		try{
			// A null array throws here, which yields a blank bitmap of the requested size instead.
			myBitmap=BitmapFactory.decodeByteArray(image, 0, image.length);
		}catch (Exception e){
			myBitmap = Bitmap.createBitmap(ancho, alto,Bitmap.Config.ARGB_8888);
		}
		return  myBitmap;
	}

	public Bitmap getNotes(int ancho,int alto){
		Bitmap myBitmap;
		try{
			myBitmap=BitmapFactory.decodeByteArray(notes, 0, notes.length);
		}catch (Exception e){
			myBitmap = Bitmap.createBitmap(ancho, alto,Bitmap.Config.ARGB_8888);
		}
		return  myBitmap;
	}

	/**
	 * pk is divided by 1000 and shown to two decimals, the minute gets two digits (9 and 5 give
	 * "9:05"), and x and y are divided by 1000000 (40416775 gives 40.416775); fields left at -99
	 * are skipped.
	 */
	public String toString(boolean bParcial){
		String partido="";
		if(bParcial) partido=tramo+" "+Util.doubleATexto((double)pk/1000,2)+"\n";
		String data=partido+texto;
		if(hora!=-99) data+="\n"+hora+":"+String.format("%02d",minuto);
		if(rumbo!=-99)data+="\n"+rumbo+"\u00ba\n";
		if(vmax!=-99)data+="\nVmax "+vmax+"km/h";
		if(open!=-99)data+="\nOpen "+open;
		if(clear!=-99)data+="\nClear "+clear;
		if(bParcial && x!=-99) data+="\n"+(x/1000000.)+" "+(y/1000000.)+"\n";

		return data;
	}

}
