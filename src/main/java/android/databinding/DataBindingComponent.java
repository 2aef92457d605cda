package android.databinding;

/**
 * Component handed to the bindings. The app's binding adapters are all static, so it has no
 * getters.
 */
public interface DataBindingComponent {
}
