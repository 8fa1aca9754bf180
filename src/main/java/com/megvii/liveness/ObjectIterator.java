/*
 * A plain Iterator over Object values, with no added methods.
 */
package com.megvii.liveness;

import java.util.Iterator;

public interface ObjectIterator extends Iterator<Object> {
}
