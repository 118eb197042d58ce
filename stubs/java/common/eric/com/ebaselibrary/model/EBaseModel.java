/*
 * Stand-in for the maker's base library (not served by any registry): the base class of the
 * app's beans, written from the way the app's code uses it.
 */
package common.eric.com.ebaselibrary.model;

import java.io.Serializable;

public class EBaseModel implements Serializable {
}
