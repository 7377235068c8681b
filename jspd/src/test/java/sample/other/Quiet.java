package sample.other;

/** Woven, but listed in jspd.exclude.runtime. */
public class Quiet {
	public int deep(int a, int b) {
		return Math.max(a, b);
	}
}
