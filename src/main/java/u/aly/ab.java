/*
 * Builds a record from a type string, the current time, an optional converted argument map, a
 * dimension and an optional ingtime, then attaches itself to a bf container under an av entry
 * whose c() equals the target name, creating and adding that entry if none exists.
 */
package u.aly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ab extends ao implements p {

	public ab(String type, Map<String, Object> args, long ingtime, int dimension) {
		a(type);
		b(System.currentTimeMillis());
		if (args.size() > 0) {
			a(b(args));
		}
		// A dimension of zero or below is stored as 1.
		a(dimension > 0 ? dimension : 1);
		if (ingtime > 0) {
			a(ingtime);
		}
	}

	// 最多取前10个可用属性
	private HashMap<String, az> b(Map<String, Object> source) {
		Set<Entry<String, Object>> entrySet = source.entrySet();
		Iterator<Entry<String, Object>> it = entrySet.iterator();
		HashMap<String, az> map = new HashMap<String, az>();

		int count = 0;
		while (count < 10 && it.hasNext()) {
			Entry<String, Object> entry = it.next();
			az pv = new az();
			Object value = entry.getValue();
			if (value instanceof String) {
				pv.b((String) value);
			} else if (value instanceof Long) {
				pv.b(((Long) value).longValue());
			} else if (value instanceof Integer) {
				pv.b(((Integer) value).longValue());
			} else if (value instanceof Float) {
				// Float and Double values are truncated toward zero by longValue, so 2.9 becomes
				// 2; values of any other type leave pv unset.
				pv.b(((Float) value).longValue());
			} else if (value instanceof Double) {
				pv.b(((Double) value).longValue());
			}

			// Only entries that pass pv.k() count toward the limit, so rejected values use up none
			// of the 10 slots.
			if (pv.k()) {
				map.put(entry.getKey(), pv);
				++count;
			}

		}
		return map;
	}

	@Override
	public void a(bf container, String target) {
		av namedEntry = null;
		if (container.s() > 0) {
			Iterator<av> it = container.u().iterator();
			while (it.hasNext()) {
				av next = it.next();
				if (target.equals(next.c())) {
					namedEntry = next;
					break;
				}
			}
		}
		if (namedEntry == null) {
			namedEntry = new av();
			namedEntry.a(target);
			container.a(namedEntry);
		}
		namedEntry.a(this);

	}

}
