// Stand-in for the platform's annotated feature (a type or a method with its annotations).
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.List;

public interface IAnnotatedFeatureInfo {
  AnnotationHelper ANNOTATION_HELPER = new AnnotationHelper();

  List<IAnnotationInfo> getAnnotations();

  List<IAnnotationInfo> getAnnotationsOfType(IType type);

  boolean hasAnnotation(IType type);

  /** The type the feature belongs to (a type's information belongs to the type itself). */
  IType getOwnersType();

  class AnnotationHelper {
    public List<IAnnotationInfo> getAnnotationsOfType(IType type, List<IAnnotationInfo> annotations) {
      List<IAnnotationInfo> result = new ArrayList<IAnnotationInfo>();
      for (IAnnotationInfo annotation : annotations) {
        if (annotation.getType().equals(type)) {
          result.add(annotation);
        }
      }
      return result;
    }
  }
}
