/*
 * Builds a fragment's presenter and view binding by reflection from the two type arguments its
 * subclass gives. onCreateView inflates the layout and makes both, so they exist by the time the
 * abstract init methods run from onViewCreated. A new presenter and binding are made each time the
 * view is created.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import java.lang.reflect.ParameterizedType

/**
 * A fragment with a presenter P (made with its no-argument constructor) and the binding B of the layout
 * getLayoutId() (made from the inflated view); initAdapter() runs before initView().
 */
abstract class BaseMvpFragment<P : Any, B : Any> : Fragment() {
    lateinit var presenter: P
    lateinit var binding: B

    abstract fun getLayoutId(): Int

    abstract fun initAdapter()

    abstract fun initView()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        // Works only when the concrete class extends BaseMvpFragment<P, B> directly; any other
        // superclass is not a ParameterizedType, and the cast throws.
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        presenter = (types[0] as Class<P>).getDeclaredConstructor().newInstance()
        binding = (types[1] as Class<B>).getConstructor(View::class.java).newInstance(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        initView()
    }
}
