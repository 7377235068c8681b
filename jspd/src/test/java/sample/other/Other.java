package sample.other;

/** Neither included nor excluded: woven by default. */
public class Other {
	public int work() {
		return Math.abs(-1);
	}

	public int deep(int a, int b) {
		return Math.max(a, b);
	}

	public void shallow() {
		Thread.yield();
	}
}
