/*
 * Subclass of QNDefs that adds no members and inherits everything unchanged.
 */
package JalsaTix;

import com.valtevex.QNservices.QNDefs;

public class QNDefsCust extends QNDefs {
}
