package w3;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ads library's ad request: it keeps the network extras that it is built with.
 */
public class f_2 {
	
	final Map<Class<?>, Bundle> networkExtras;
	
	private f_2(Map<Class<?>, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}
	
	/**
	 * The request's builder.
	 */
	public static class a_2 {
		
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
		
		public a_2 b(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter, extras);
			return this;
		}
		
		public f_2 c() {
			return new f_2(new HashMap<>(networkExtras));
		}
	}
}
