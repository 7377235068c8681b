package sample.excl;

/** Listed in jspd.exclude (and jspd.exclude.runtime). */
public class Excl {
	public int work() {
		return Math.abs(-1);
	}

	public int deep(int a, int b) {
		return Math.max(a, b);
	}
}
