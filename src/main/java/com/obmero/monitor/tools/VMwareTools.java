package com.obmero.monitor.tools;

import java.util.HashMap;
import java.util.Map;

import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.mo.ManagedEntity;

/** Performance queries of vSphere (PerformanceManager.queryPerf) and the values they return. */
public class VMwareTools {

	/**
	 * A query for the counters metricIds of the entity: at most maxSample samples of the interval
	 * intervalId (seconds; 20 is the real-time interval), in the "normal" format.
	 */
	public static PerfQuerySpec createPerfQuerySpec(ManagedEntity me, PerfMetricId[] metricIds, int maxSample,
			int intervalId) {
		PerfQuerySpec qSpec = new PerfQuerySpec();
		qSpec.setEntity(me.getMOR());
		qSpec.setMetricId(metricIds);
		qSpec.setMaxSample(Integer.valueOf(maxSample));
		qSpec.setIntervalId(Integer.valueOf(intervalId));
		// With "normal" the server answers with PerfEntityMetric objects, which getPerfValues
		// reads; other answer kinds are skipped there.
		qSpec.setFormat("normal");
		return qSpec;
	}

	/**
	 * The last sample of each counter named in names ("group.name.rollup", e.g.
	 * "cpu.usage.average"), found by its counter id through idToName; a counter that the answer
	 * lacks is not in the map.
	 */
	public static Map<String, String> getPerfValues(PerfEntityMetricBase[] pembs, HashMap<Integer, String> idToName,
			String[] names) {
		Map<String, String> values = new HashMap<String, String>();
		for (PerfEntityMetricBase pemb : pembs) {
			// Other result kinds and entities with no series are skipped.
			if (!(pemb instanceof PerfEntityMetric) || ((PerfEntityMetric) pemb).getValue() == null)
				continue;
			for (PerfMetricSeries series : ((PerfEntityMetric) pemb).getValue()) {
				if (!(series instanceof PerfMetricIntSeries))
					continue;
				String name = idToName.get(Integer.valueOf(series.getId().getCounterId()));
				long[] samples = ((PerfMetricIntSeries) series).getValue();
				if (name == null || samples == null || samples.length == 0)
					continue;
				// When several series share a name, for example one per instance, the one met last
				// wins.
				for (String wanted : names) {
					if (wanted.equals(name))
						values.put(name, String.valueOf(samples[samples.length - 1]));
				}
			}
		}
		return values;
	}
}
