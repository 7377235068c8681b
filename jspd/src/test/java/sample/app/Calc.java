package sample.app;

/** A small application class the tests weave. */
public class Calc implements Runnable {
	public int total;

	public void run() {
		total = add(2, 3) + twice(4);
	}

	public int add(int a, int b) {
		return Math.addExact(a, b);
	}

	public static int twice(int x) {
		return Math.multiplyExact(x, 2);
	}
}
