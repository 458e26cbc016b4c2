package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; the data binding compiler generates it in an
 * app module. It adds this module's mapper, which in turn brings in the base adapters' one.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.belsaro.DataBinderMapperImpl());
  }
}
