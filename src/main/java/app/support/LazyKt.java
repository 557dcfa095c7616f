package app.support;

class LazyKt {
   public static <T> Lazy<T> lazy(ka.a_2<? extends T> initializer) {
      la.i_2.e(initializer, "initializer");
      // Mask 2 drops the lock argument, so the instance locks on itself.
      return new SynchronizedLazyImpl(initializer, (Object)null, 2, (la.e_2)null);
   }
}
