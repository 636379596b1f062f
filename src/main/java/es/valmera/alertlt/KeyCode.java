/*
 * Pairs an order string with an integer key code in public fields.
 */
package es.valmera.alertlt;

public class KeyCode {

	public String orden;
	public int keycode;
	
	KeyCode(String orden,int keycode){
		super();
		this.orden=orden;
		this.keycode=keycode;
	}
}
