package es.valmera.alertlt.Ficheros;

/**
 * One file of the FileChooser list: name, size text, date text, full path and the name of its
 * icon drawable. Sorted by name, ignoring case.
 */
public class Item implements Comparable<Item>
{
	private String name;
	private String data;
	private String date;
	private String path;
	private String image;

	public Item(String n, String d, String dt, String p, String img)
	{
		name = n;
		data = d;
		date = dt;
		path = p;
		image = img;
	}

	public String getName() { return name; }

	public String getData() { return data; }

	public String getDate() { return date; }

	public String getPath() { return path; }

	public String getImage() { return image; }

	@Override
	public int compareTo(Item o)
	{
		return name.compareToIgnoreCase(o.getName());
	}
}
