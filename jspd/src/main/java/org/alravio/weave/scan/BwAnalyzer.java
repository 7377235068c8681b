/*
 * Walks a list of paths, recursing through directories and opening .jar and .zip archives. Each
 * class file found is parsed into one BwVisitor that is built over the given registry and shared
 * across all files. Entries excluded by XmAspect.isFixExclude are skipped without parsing. A class
 * that fails to parse has its stack trace printed, and the walk goes on.
 */
package org.alravio.weave.scan;

import com.welroro.weave.XmAspect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.alravio.weave.asm5.ClassReader;

public class BwAnalyzer {

	private BwVisitor	_visitor;
	
	public BwAnalyzer(BwRegistry registry) {
		_visitor = new BwVisitor(registry);
	}
	
	/**
	 * Splits src at each separator and scans the pieces in order. For example, "/a:/b" on Unix
	 * scans /a, then /b. A separator at index 0 stops the splitting, so the remaining text is
	 * scanned as one path.
	 */
	public void accept(String src) throws Exception {
		int i;
		
		// Windows paths contain drive letters, so ';' separates entries there
		boolean window = src.indexOf(":\\") > 0;
		while(true) {
			if(window) {
				i = src.indexOf(';');
			} else {
				i = src.indexOf(':');
			}
			
			if(i > 0) {
				System.out.println("Scanning " + src.substring(0, i));
				accept(new File(src.substring(0, i)));
				src = src.substring(i + 1);
			} else {
				break;
			}
		}
		
		System.out.println("Scanning " + src);
		accept(new File(src));
	}
	
	private void accept(File file) throws Exception {
		if(file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null for a directory that cannot be listed, so that directory is
			// skipped.
			for(int i = 0; files != null && i < files.length; i++) {
				accept(files[i]);
			}
		} else {
			// The name is lowercased, so ".CLASS" and ".JAR" also match.
			String name = file.getName().toLowerCase();
			if(name.endsWith(".class")) {
				accept(name, new FileInputStream(file));
			} else if(name.endsWith(".jar") || name.endsWith(".zip")) {
				ZipFile zf = new ZipFile(file);
				try {
					accept(zf);
				} finally {
					zf.close();
				}
			}
		}
	}
	
	private void accept(ZipFile zf) throws Exception {
		System.out.println(zf.getName());
		
		Enumeration entries = zf.entries();
		while(entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String name = entry.getName().toLowerCase();
			if(name.endsWith(".class")) {
				accept(name, zf.getInputStream(entry));
			}
		}
	}
	
	/**
	 * className is the lowercased file or entry name, not a class's internal name. The stream is
	 * closed on every path.
	 */
	private void accept(String className, InputStream is) throws Exception {
		if(XmAspect.isFixExclude(className)) {
			is.close();
			return;
		}
		
		try {
			ClassReader r = new ClassReader(is);
			r.accept(_visitor, 0);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			is.close();
		}
	}
}
