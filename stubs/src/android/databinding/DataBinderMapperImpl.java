// Stand-in for the generated android.databinding.DataBinderMapperImpl that DataBindingUtil loads: merges the app's mapper (and the libraries it depends on).
package android.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cn.cyronex.iat3.DataBinderMapperImpl());
    }
}
