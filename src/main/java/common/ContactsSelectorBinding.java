package common;

/**
 * View binding of PhotosInitialFragment: the root and its four choices (create document, open
 * document, take picture, open gallery in fields first, second, third, fourth).
 */
public final class ContactsSelectorBinding {
    public final Object root;
    public final Object first;
    public final Object second;
    public final Object fourth;
    public final Object third;

    public ContactsSelectorBinding(Object root, Object first, Object second, Object fourth, Object third) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.third = third;
    }
}
