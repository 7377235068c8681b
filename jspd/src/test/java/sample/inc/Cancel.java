package sample.inc;

/** Included by prefix, cancelled by a "-" entry, and listed in jspd.exclude. */
public class Cancel {
	public int work() {
		return Math.abs(-1);
	}
}
