package cyrator.apphowtodrawfruits;

import java.util.ArrayList;

/**
 * One fruit of the remote JSON with its drawing steps. Lists of it are saved with Gson, so the
 * steps list is a field that is always written and never null.
 */
public class LearnHowToDrawFruits {

    private int id;
    private String name;
    private String image;
    private boolean favorite;
    private ArrayList<ItemHowToDrawFruits> craftsFromPlasticine = new ArrayList<>();

    public LearnHowToDrawFruits(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<ItemHowToDrawFruits> getCraftsFromPlasticine() {
        return craftsFromPlasticine;
    }

    public ItemHowToDrawFruits getCraftsFromPlasticine(int index) {
        return craftsFromPlasticine.get(index);
    }

    public void setItemDrawingCars(ArrayList<ItemHowToDrawFruits> craftsFromPlasticine) {
        this.craftsFromPlasticine = craftsFromPlasticine;
    }

    public void addCraftsFromPlasticine(ItemHowToDrawFruits itemHowToDrawFruits) {
        craftsFromPlasticine.add(itemHowToDrawFruits);
    }
}
