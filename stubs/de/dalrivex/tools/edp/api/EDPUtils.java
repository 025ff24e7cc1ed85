/*
 * Stand-in for the EDP helper library, which no registry serves. It asks the EDP stand-in's
 * variable table which variables are buffer-related.
 */
package de.dalrivex.tools.edp.api;

import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.ceks.jedp.StandardEDPSelection;
import de.dalrivex.ceks.jedp.StandardEDPSelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public class EDPUtils {

    private static final String BUFFER_RELATED = "1";

    /** The German names, prefix included, of the global variables marked buffer-related. */
    public static List<String> getGermanNameOfBufferRelatedVariables(EDPSession session) throws EdpApiException {
        StandardEDPSelectionCriteria criteria = new StandardEDPSelectionCriteria("such==v-13-00");
        criteria.setByRows(true);
        StandardEDPSelection selection = new StandardEDPSelection("12:26");
        selection.setCriteria(criteria);
        EDPQuery query = session.createQuery();
        List<String> names = new ArrayList<String>();
        try {
            query.startQuery(selection, new String[] { "vname", "buffer" });
            while (query.getNextRecord()) {
                if (BUFFER_RELATED.equals(query.getField("buffer"))) {
                    names.add(query.getField("vname"));
                }
            }
        } catch (InvalidQueryException e) {
            throw new EdpApiException(e);
        } finally {
            query.breakQuery();
        }
        return names;
    }
}
