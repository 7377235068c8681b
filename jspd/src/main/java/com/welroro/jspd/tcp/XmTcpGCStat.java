/*
 * Collects JVM memory, garbage-collection, CPU and thread figures and appends them as ten named
 * metrics to an XmTcp connection's buffers. GC counters and pool sizes come from XmGCState under
 * HotSpot sun.gc.* counter names, heap free and max come from Runtime, and CPU usage comes from
 * the OS MXBean. The previous uptime and CPU time are kept in static fields, so every instance
 * shares the fallback CPU figure, which is a delta between successive calls.
 */
package com.welroro.jspd.tcp;

import com.welroro.jspd.XmClass;
import com.welroro.jspd.XmCommon;
import com.welroro.jspd.XmConst;
import com.welroro.jspd.XmImxSys;
import com.welroro.jspd.state.XmGCState;
import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public class XmTcpGCStat implements XmTcpPacket {
	
	private static OperatingSystemMXBean osMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	private static RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
	private static long upTime = 0;
    private static long processCpuTime = 0;

	public void sendInit() {
		if(XmGCState.isAlive()) {
			XmGCState.run(0);
		}
	}

	public void send(XmTcp socket) throws IOException {
		// Nothing is appended when XmGCState has no counters or when the JDK is at or below
		// JDK_VER14.
		if(XmGCState.getLongMap().size() == 0) {
			return;
		}
		if (XmCommon.JDK <= XmConst.JDK_VER14) {
			return;
		} else {
			long ygc = XmGCState.getLong("sun.gc.collector.0.invocations");//Young
			long fgc = XmGCState.getLong("sun.gc.collector.1.invocations");//Full
			int ygct = XmGCState.getInt("sun.gc.collector.0.time");//Young
			int fgct = XmGCState.getInt("sun.gc.collector.1.time");//Full
			int eu = XmGCState.getInt("sun.gc.generation.0.space.0.used");//Eden
			int s0u = XmGCState.getInt("sun.gc.generation.0.space.1.used");//From
			int s1u = XmGCState.getInt("sun.gc.generation.0.space.2.used");//To
			int ou = XmGCState.getInt("sun.gc.generation.1.space.0.used");//OLD
			int mu = 0;
			double cpuUsage = 0;
			Double cpuUsageObj = null;
			//MetaSpace/PermGen
			if(XmCommon.JDK <= XmConst.JDK_VER17){
				mu = XmGCState.getInt("sun.gc.generation.2.space.0.used"); //permUsed
			}else{
				mu = XmGCState.getInt("sun.gc.metaspace.used"); //metaSpaceUsed
			}
			//jdk 17 more
			//프로세스별 CPU 사용률(jvm_cpu_usage) jdk 17 적용
			if(XmCommon.JDK >= XmConst.JDK_VER17) {
				// At exactly JDK_VER17, both the perm-gen branch above and this CPU-load lookup
				// apply. A null result falls back to the time-based calculation below.
				cpuUsageObj = (Double) XmClass.getMethod(osMXBean, OperatingSystemMXBean.class, "getProcessCpuLoad", new Class[0], new Object[0], false);
			}
			if(cpuUsageObj != null) {
				cpuUsage = cpuUsageObj * 100;
			}else {
				int availableProcessors = osMXBean.getAvailableProcessors();
				long prevUpTime = upTime;
                long prevProcessCpuTime = processCpuTime;
                upTime = runtimeMXBean.getUptime();
                processCpuTime = osMXBean.getProcessCpuTime();
                long elapsedCpu = processCpuTime - prevProcessCpuTime;
                long elapsedTime = upTime - prevUpTime;
                // Nanoseconds of CPU divided by milliseconds times 10000 gives a percentage. For
                // example, 2 processors, 1000 ms elapsed and 1e9 ns used give 1e9 / (1000 * 10000
                // * 2) = 50, and the result is capped at 99. On the first call the previous values
                // are zero, so the figure covers the time since JVM start.
                cpuUsage = Math.min(99F, elapsedCpu / (elapsedTime * 10000F * availableProcessors));
			}

			// Each name here pairs by position with a value appended below. Adding or reordering
			// an entry in one list needs the same change in the other.
			socket.names.append("\"jvm_heap_tenured\""); //올드영역
			socket.names.append(",\"jvm_heap_survivor\""); // s0+s1
			socket.names.append(",\"jvm_heap_eden\"");
			if(XmCommon.JDK <= XmConst.JDK_VER17){
				socket.names.append(",\"jvm_heap_permgen\"");
			}else{
				socket.names.append(",\"jvm_heap_metaspace\"");
			}
			socket.names.append(",\"jvm_heap_unused\""); // real.free
            socket.names.append(",\"jvm_heap_max\"");  // real.max
            socket.names.append(",\"jvm_gc_collector_invocations\"");  // ygc + fgc
            socket.names.append(",\"jvm_gc_collector_time\"");  // ygct + fgct
            socket.names.append(",\"jvm_cpu_usage\"");
            socket.names.append(",\"jvm_thread_count\"");
			socket.values.append(ou);
			socket.values.append(',').append(s0u + s1u);
			socket.values.append(',').append(eu);
			socket.values.append(',').append(mu); 
			socket.values.append(',').append(Runtime.getRuntime().freeMemory());
			socket.values.append(',').append(Runtime.getRuntime().maxMemory());
			socket.values.append(',').append(ygc + fgc);
			socket.values.append(',').append(ygct + fgct); 
			socket.values.append(',').append(cpuUsage);
			socket.values.append(',').append(XmImxSys.getThreadCount()); //thread count
		}

	}

	public void sendReset() {

	}

}
