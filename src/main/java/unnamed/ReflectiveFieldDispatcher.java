/*
 * Routes a FieldMember to one of two setters by the ordinal of its property's type: ordinal 0 goes
 * to the FieldSetter and 1 to the MethodSetter, each given the same overwrite flag.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveFieldDispatcher implements FieldDispatcher {
  private final FieldSetter fieldSetter;
  private final MethodSetter methodSetter;

  public ReflectiveFieldDispatcher(FieldSetter fieldSetter, MethodSetter methodSetter) {
    this.fieldSetter = fieldSetter;
    this.methodSetter = methodSetter;
  }

  @Override
  public boolean dispatch(FieldMember field, boolean overwrite)
      throws IllegalAccessException, InvocationTargetException {
    switch (field.property.getType().ordinal()) {
      case 0:
        fieldSetter.apply(field, overwrite);
        return true;
      case 1:
        methodSetter.apply(field, overwrite);
        return true;
    }
    // Any other ordinal is reported as unhandled, and neither setter is called.
    return false;
  }
}
