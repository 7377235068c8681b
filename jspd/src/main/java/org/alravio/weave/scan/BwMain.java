/*
 * Command-line entry that scans the classpath named by args[1] in one of three modes. "was" reads
 * the aspect file args[2] and writes advice to args[3]. "advice" prints methods of classes whose
 * names start with args[2]. "package" prints each package found. Any other mode only scans.
 */
package org.alravio.weave.scan;

public class BwMain {
	
	static String JRE = "\\jre\\lib\\rt.jar";
	
	static String JDK13 = "C:\\Program Files\\Java\\" + "jdk1.3.1_18" + JRE;
	static String JDK14 = "C:\\Program Files\\Java\\" + "jdk1.4.2_12" + JRE;
	static String JDK15 = "C:\\Program Files\\Java\\" + "jdk1.5.0_07" + JRE;
	static String JDK15_2 = "C:\\Program Files\\Java\\" + "jdk1.5.0_11" + JRE;
	static String JDK16 = "C:\\Program Files\\Java\\" + "jdk1.6.0" + JRE;
	
	
	public static void main(String[] args) throws Exception {
		// Each usage check applies only to its own mode. args[0] must be present.
		if("was".equals(args[0]) && args.length < 4) {
			System.out.println("Usage: BwMain scan-dir in.aspect out.advice");
			return;
		}
		
		if("advice".equals(args[0]) && args.length < 3) {
			System.out.println("Usage: BwMain scan-dir target");
			return;
		}
		
		if("package".equals(args[0]) && args.length < 2) {
			System.out.println("Usage: BwMain scan-dir");
			return;
		}
		
		BwProperties properties = new BwProperties();
		if("advice".equals(args[0])) {
			properties._target = args[2];
		} else if("package".equals(args[0])) {
			properties._isPackage = true;
		} else if("was".equals(args[0])) {
			properties.initTrans(args[2]);
		}
		
		BwRegistry registry = new BwRegistry(properties);
		registry.scan(args[1]);		
		
		// The advice file is written only after the scan, since transform reads the filled
		// registry.
		if("was".equals(args[0])) {
			registry.transform(args[3]);
		}
	}
}
