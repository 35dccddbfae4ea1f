package lwb26b8R3;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective invoke for camera methods that older platforms lack.
 */
public class Me5kPTRro3L {

	public static Object rbtcTHeB9pjPJx(Method method, Object receiver, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		// Exceptions from the method itself arrive wrapped in InvocationTargetException.
		return method.invoke(receiver, args);
	}
}
