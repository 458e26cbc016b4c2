package androidx.databinding;

/**
 * The component interface that the data binding compiler generates in an app module. This module's
 * layouts use no instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
