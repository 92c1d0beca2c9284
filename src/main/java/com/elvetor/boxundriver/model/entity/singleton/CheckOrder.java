/*
 * Holds every field of one vehicle inspection order as plain getters and setters, plus a
 * process-wide current order reached through getOrder. reset swaps that shared instance for a
 * fresh empty one that links back to a given order through successOrder. Later getOrder calls see
 * the new object, while references taken earlier keep the old one. state() turns the raw status
 * code into a State constant, choosing among mapping tables by orderSource and agentModel. Two
 * separate request flags are kept: a plain boolean and an atomic one exposed as the submitting
 * flag.
 */
package com.elvetor.boxundriver.model.entity.singleton;

import com.elvetor.boxundriver.model.entity.AppraiseInfo;
import com.elvetor.boxundriver.model.entity.CheckStation;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.model.entity.WorkerInfo;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 单例检车订单
 */

public class CheckOrder implements Serializable {
    /**
     * Shared current order; created empty on the first getOrder and replaced only by reset.
     */
    private static CheckOrder order;
    /**
     * Backs isRequesting and setRequesting. It is separate from the atomic field below, which,
     * despite its name, backs isSubmiting and setSubmiting.
     */
    private boolean requesting = false;
    /**
     * Atomic, so a write on one thread is seen by others; read and written only through
     * isSubmiting and setSubmiting.
     */
    private AtomicBoolean isRequesting = new AtomicBoolean(false);

    private String productService;//产品类型文字
    private String productServiceId;//产品类型id
    private Integer vehicleTypeAttrId;//车辆类型
    private List<Integer> stationItems;//检车项编号
    private List<String> stationItemsName;//检车项名称
    private Integer confirmType;

    private String id;//订单号
    private String orderNo;
    private String userId;//下单用户
    private String licenseCode;//车牌
    private int vehicleType;//车辆类型
    private String typeTitle;
    private String vehicleRegistDate;//首次登记日期
    private int isTaxi;//是否网约车
    private String inspectionName;//检车点单位
    private String inspectTime;//检车预估时间
    private String inspectLocation;//检车点地址
    /**
     * Read by state(): the value 2 selects the detailed status table when orderSource is 0 to 3.
     */
    private int agentModel;
    /**
     * Raw code; state() maps only values from -5 to 12, while getStatus returns it unmapped.
     */
    private int status;//订单状态
    private int payStatus;
    private String contactPerson;
    private String phone;

    private String stationId;

    private String placeName;

    private String scheduleDate;//代下单预约时间
    private String address;//地址名称
    private double longitude;
    private double latitude;
    private String distance;//预下单距离用于订单列表显示距离
    private double prePayAmount;//预付款
    private double amount;//总费用（含预付款）
    private String memo;
    private String createTime;

    /**
     * Station, driver and appraisal objects are held by reference as set; the setters assign them
     * directly.
     */
    private InspectStation station;
    private WorkerInfo driver;
    private AppraiseInfo appraise;

    private CheckStation selectedStation = null;//cache

    /**
     * Both flags start false on every new instance, including the one reset creates.
     */
    private boolean isReadTerms = false;
    private boolean isValidCar = false;

    private String lastAddress;
    private String poiName;


    /**
     * Link to another order, such as the one passed to reset; getOrder creates the first instance
     * with null here. As a non-transient field, it is serialized along with this order.
     */
    private CheckOrder successOrder;

    /**
     * Lazy creation with a plain null check; the result stays the same object until reset replaces
     * it.
     */
    public static CheckOrder getOrder() {
        if (order == null) {
            order = new CheckOrder(null);
        }
        return order;
    }

    /**
     * Public, so independent orders can also be built; only getOrder and reset touch the shared
     * one.
     */
    public CheckOrder(CheckOrder successOrder) {
        this.successOrder = successOrder;
    }

    public String getProductService() {
        return productService;
    }

    public void setProductService(String productService) {
        this.productService = productService;
    }

    public String getProductServiceId() {
        return productServiceId;
    }

    public void setProductServiceId(String productServiceId) {
        this.productServiceId = productServiceId;
    }

    public Integer getConfirmType() {
        return confirmType;
    }

    public void setConfirmType(Integer confirmType) {
        this.confirmType = confirmType;
    }

    public Integer getVehicleTypeAttrId() {
        return vehicleTypeAttrId;
    }

    public void setVehicleTypeAttrId(Integer vehicleTypeAttrId) {
        this.vehicleTypeAttrId = vehicleTypeAttrId;
    }

    public List<Integer> getStationItems() {
        return stationItems;
    }

    public void setStationItems(List<Integer> stationItems) {
        this.stationItems = stationItems;
    }

    public List<String> getStationItemsName() {
        return stationItemsName;
    }

    public void setStationItemsName(List<String> stationItemsName) {
        this.stationItemsName = stationItemsName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLicenseCode() {
        return licenseCode;
    }

    public void setLicenseCode(String licenseCode) {
        this.licenseCode = licenseCode;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getVehicleRegistDate() {
        return vehicleRegistDate;
    }

    public void setVehicleRegistDate(String vehicleRegistDate) {
        this.vehicleRegistDate = vehicleRegistDate;
    }

    public int getIsTaxi() {
        return isTaxi;
    }

    public void setIsTaxi(int isTaxi) {
        this.isTaxi = isTaxi;
    }

    public String getInspectionName() {
        return inspectionName;
    }

    public void setInspectionName(String inspectionName) {
        this.inspectionName = inspectionName;
    }

    public String getInspectTime() {
        return inspectTime;
    }

    public void setInspectTime(String inspectTime) {
        this.inspectTime = inspectTime;
    }

    public String getInspectLocation() {
        return inspectLocation;
    }

    public void setInspectLocation(String inspectLocation) {
        this.inspectLocation = inspectLocation;
    }

    public int getAgentModel() {
        return agentModel;
    }

    public void setAgentModel(int agentModel) {
        this.agentModel = agentModel;
    }

    public int getStatus() {
        return status;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }

    /**
     * Its default of 0 falls in the source range 0 to 3 that state() treats specially.
     */
    private int orderSource;

    /**
     * @return 订单状态
     */
    public State state() {
        // Sources 0 to 3 pick a table by agentModel. Any other source, negative or above 3, uses
        // the coarse table further below.
        if (orderSource == 0 || orderSource == 1 || orderSource == 2 || orderSource == 3) {
            // agentModel 2 keeps every status distinct: each code from -5 to 12 maps to its own
            // constant, whose code equals the status.
            if (this.agentModel == 2) {
                switch (this.status) {
                    case -5:
                        return State.REBOOK;
                    case -4:
                        return State.ABEND;
                    case -3:
                        return State.REFUND;
                    case -2:
                        return State.CUSTOMCANCEL;
                    case -1:
                        return State.USERCANCEL;
                    case 0:
                        return State.ORDERABEND;
                    case 1:
                        return State.UNPAID;
                    case 2:
                        return State.PAID;
                    case 3:
                        return State.PIKING;
                    case 4:
                        return State.MEETING;
                    case 5:
                        return State.MEETINGCAR;//车主未确认
                    case 6:
                        return State.ARRIVED;
                    case 7:
                        return State.LEAVE;
                    case 8:
                        return State.HALFRETURN;//部分还车-车主未确认
                    case 9:
                        return State.FULLRETURN;//全部还车-车主未确认
                    case 10:
                        return State.PICKED;
                    case 11:
                        return State.HALFSUBMIT;
                    case 12:
                        return State.COMPLETE;
                }
            } else {
                // Coarse table: statuses 3 and 4 become MEETING, 5, 6, 7, 10 and 11 become LEAVE,
                // and 8 and 9 become FULLRETURN. Example: orderSource 1, agentModel 1 and status 5
                // give LEAVE, code 7, while agentModel 2 with the same status gives MEETINGCAR.
                switch (this.status) {
                    case -5:
                        return State.REBOOK;
                    case -4:
                        return State.ABEND;
                    case -3:
                        return State.REFUND;
                    case -2:
                        return State.CUSTOMCANCEL;
                    case -1:
                        return State.USERCANCEL;
                    case 0:
                        return State.ORDERABEND;
                    case 1:
                        return State.UNPAID;
                    case 2:
                        return State.PAID;
                    case 3:
                        return State.MEETING;
                    case 4:
                        return State.MEETING;
                    case 5:
                        return State.LEAVE;//检车中所有都验证为待还车
                    case 6:
                        return State.LEAVE;
                    case 7:
                        return State.LEAVE;
                    case 8:
                        return State.FULLRETURN;
                    case 9:
                        return State.FULLRETURN;
                    case 10:
                        return State.LEAVE;
                    case 11:
                        return State.LEAVE;
                    case 12:
                        return State.COMPLETE;
                }
            }
        } else {
            // Same mapping as the coarse table above, applied to every source outside 0 to 3
            // whatever agentModel is.
            switch (this.status) {
                case -5:
                    return State.REBOOK;
                case -4:
                    return State.ABEND;
                case -3:
                    return State.REFUND;
                case -2:
                    return State.CUSTOMCANCEL;
                case -1:
                    return State.USERCANCEL;
                case 0:
                    return State.ORDERABEND;
                case 1:
                    return State.UNPAID;
                case 2:
                    return State.PAID;
                case 3:
                    return State.MEETING;//到达取车点未交接车辆
                case 4:
                    return State.MEETING;//到达取车点未交接车辆
                case 5:
                    return State.LEAVE;//检车中所有都验证为待还车
                case 6:
                    return State.LEAVE;
                case 7:
                    return State.LEAVE;
                case 8:
                    return State.FULLRETURN;
                case 9:
                    return State.FULLRETURN;
                case 10:
                    return State.LEAVE;
                case 11:
                    return State.LEAVE;
                case 12:
                    return State.COMPLETE;
            }
        }
        // Reached only for a status outside -5 to 12, so callers must handle a null result.
        return null;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getPrePayAmount() {
        return prePayAmount;
    }

    public void setPrePayAmount(double prePayAmount) {
        this.prePayAmount = prePayAmount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public InspectStation getStation() {
        return station;
    }

    public void setStation(InspectStation station) {
        this.station = station;
    }

    public WorkerInfo getDriver() {
        return driver;
    }

    public void setDriver(WorkerInfo driver) {
        this.driver = driver;
    }

    public AppraiseInfo getAppraise() {
        return appraise;
    }

    public void setAppraise(AppraiseInfo appraise) {
        this.appraise = appraise;
    }

    /**
     * Plain, non-atomic flag with no link to isSubmiting.
     */
    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public boolean isSubmiting() {
        return isRequesting.get();
    }

    /**
     * getAndSet discards the previous value, so this acts as a plain atomic set.
     */
    public void setSubmiting(boolean isSubmit) {
        this.isRequesting.getAndSet(isSubmit);
    }

    public CheckOrder getSuccessOrder() {
        return successOrder;
    }

    public void setSuccessOrder(CheckOrder successOrder) {
        this.successOrder = successOrder;
    }

    public CheckStation getSelectedStation() {
        return selectedStation;
    }

    public void setSelectedStation(CheckStation selectedStation) {
        this.selectedStation = selectedStation;
    }

    public String getLastAddress() {
        return lastAddress;
    }

    public void setLastAddress(String lastAddress) {
        this.lastAddress = lastAddress;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public boolean isReadTerms() {
        return isReadTerms;
    }

    public void setReadTerms(boolean readTerms) {
        isReadTerms = readTerms;
    }

    public boolean isValidCar() {
        return isValidCar;
    }

    public void setValidCar(boolean validCar) {
        isValidCar = validCar;
    }

    /**
     * Replaces only the static shared order; the object this is called on keeps its fields.
     * Example: after a = getOrder() and a.reset(a), getOrder() returns a new empty order whose
     * getSuccessOrder() is a, while a itself is unchanged.
     */
    public void reset(CheckOrder successOrder) {
        order = new CheckOrder(successOrder);
    }

    /**
     * Constants are not listed by code: PICKED, code 10, comes before ARRIVED, code 6, so values()
     * and ordinal() do not follow the status numbers.
     */
    public enum State {
        UNPAID(1, "未支付", null, "已下单未支付"),
        PAID(2, "已支付", "接车", "已支付款项"),
        PIKING(3, "已抢单", "接车", "司机已抢单，待接车"),
        MEETING(4, "已到达", "接车", "到达取车点,未见到车主和车辆,待取车"),
        MEETINGCAR(5, "检车中", "还车", "接车(司机接车，待车主确认)"),
        PICKED(10, "检车中", "还车", "已取车，未到站"),
        ARRIVED(6, "检车中", "还车", "已到站,检车中"),
        LEAVE(7, "检车中", "还车", "已离站,待还车"),
        HALFRETURN(8, "检车中", "还车", "部分还车(司机部分还车，待车主确认)"),
        FULLRETURN(9, "检车中", "还车", "全部还车(司机全部还车，待车主确认)"),
        HALFSUBMIT(11, "检车中", "还车", "部分还车完成"),
        COMPLETE(12, "已完成", null, "全部还车完成（已完成）"),
        USERCANCEL(-1, "已取消", null, "(车主)已取消"),
        CUSTOMCANCEL(-2, "已取消", null, "(客户)已取消"),
        REFUND(-3, "退款", null, "退款中"),
        ABEND(-4, "异常结束", null, "异常结束"),
        REBOOK(-5, "已改签", null, "已改签"),
        ORDERABEND(0, "订单异常", null, "订单异常");
        /**
         * Equals the raw status in the detailed table of state(). The coarse tables can return a
         * constant whose code differs from the stored status.
         */
        public int code;
        public String title;
        /**
         * Null for states with no further action; otherwise the pick-up or the return label.
         */
        public String operate;
        private String description;

        State(int code, String title, String operate, String description) {
            this.code = code;
            this.title = title;
            this.operate = operate;
            this.description = description;
        }
    }

}
