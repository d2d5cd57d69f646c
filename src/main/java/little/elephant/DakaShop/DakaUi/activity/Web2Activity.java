package little.elephant.DakaShop.DakaUi.activity;

//店铺网页，与WebActivity相同
public class Web2Activity extends WebActivity {
}
