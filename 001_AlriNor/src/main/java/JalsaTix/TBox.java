/*
 * Empty class with only a no-argument constructor and no state.
 */
package JalsaTix;

public class TBox {

	public TBox() {
	}
}
