package sample.part;

/** Included by a class.method entry for keep only. */
public class Part {
	public int keep() {
		return Math.abs(-1);
	}

	public int drop() {
		return Math.abs(-2);
	}
}
