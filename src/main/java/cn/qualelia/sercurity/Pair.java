/*
 * Immutable holder of two objects, which the provider API uses to return a result code together
 * with data.
 */
package cn.qualelia.sercurity;

public class Pair {
		public final Object first;
		public final Object second;

		public Pair(Object first,Object second){
			this.first = first;
			this.second = second;
		}

		public static Pair create(Object first,Object second){
			return new Pair(first,second);
		}

		@Override
		public boolean equals(Object o){
			if(o==this) return true;

			if(!(o instanceof Pair)) return false;
			Pair p = (Pair)o;
			// Both members must be non-null for equals and hashCode to work.
			return this.first.equals(p.first) && this.second.equals(p.second);
		}

		@Override
		public int hashCode() {
			// For example, first hash 1 and second hash 2 give (527+1)*31+2 = 16370.
			int hash = seededHash(first);
			hash = hash*31+second.hashCode();
			return hash;
		}

		private int seededHash(Object o){
			return 17 * 31 + o.hashCode();
		}


}
