/*
 * Root of the cinema program XML. Each movie element directly under program becomes a Movie, and
 * other elements are ignored because strict is false.
 */
package wm.usceshoppingcenter.model.cinema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "program", strict = false)
public class CinemaProgram {

    /**
     * Inline with required false: when the document has no movie elements, the list stays empty
     * rather than null.
     */
    @ElementList(entry = "movie", inline = true, required = false)
    private List<Movie> movies = new ArrayList<Movie>();

    public List<Movie> getMovies() {
        return movies;
    }
}
