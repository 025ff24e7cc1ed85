package de.dalrivex.erp.wb.metadata.model;

import org.eclipse.emf.ecore.EObject;

/**
 * Base of the model's interfaces: their values are held by EMF and reached by feature name.
 */
interface ModelObject extends EObject {

    /**
     * The caller picks T, so a wrong type shows up as ClassCastException where the result is used.
     * Unset primitive attributes give their defaults, 0 or false, so primitive getters do not fail
     * on unboxing.
     */
    @SuppressWarnings("unchecked")
    default <T> T value(String feature) {
        return (T) eGet(eClass().getEStructuralFeature(feature));
    }

    default void setValue(String feature, Object value) {
        eSet(eClass().getEStructuralFeature(feature), value);
    }
}
